/*
 * Event carrying an int id: 0 signals shutdown, and the negative constants signal I/O, general,
 * receive and send failures.
 */
package com.Elbero.joes2;

public class JOESEvent extends java.util.EventObject {

   public final static int JOES_SHUTDOWN = 0;
   public final static int IO_EXCEPTION = -1;
   public final static int EXCEPTION = -2;
   public final static int RECEIVE_FAILED = -3;
   public final static int SEND_FAILED = -4;

   /**
    * The one-argument constructor leaves id at 0, the same value as JOES_SHUTDOWN.
    */
   private int id = 0;

   public JOESEvent(Object source) {
	super(source);
   }

   public JOESEvent(Object source, int id) {
	super(source);
	this.id = id;
   }

   public int getId() {
	return id;
   }
}
