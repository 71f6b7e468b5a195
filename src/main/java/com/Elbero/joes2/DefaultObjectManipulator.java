/*
 * Pass-through ObjectManipulator: getData echoes the request back and setData and event handling
 * do nothing. initialize stores the shared data and always reports success.
 */
package com.Elbero.joes2;

public class DefaultObjectManipulator implements ObjectManipulator {

   private Object sharedData = null;

   public void finalize() {
   }

   public Object getData(Object data) {
	return data;
   }

   public Object getSharedData() {
	return sharedData;
   }

   public void handleJOESEvent(JOESEvent joese) {
   }

   public boolean initialize(Object sharedData) {
	setSharedData(sharedData);
	return true;
   }

   public void setData(Object data) {
   }

   public synchronized void setSharedData(Object newSharedData) {
	sharedData = newSharedData;
   }
}
