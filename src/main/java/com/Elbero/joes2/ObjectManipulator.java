/*
 * Backend contract for one connection: it is initialized with the server's shared data, stores and
 * fetches objects by id, receives JOES events and cleans up at the end.
 */
package com.Elbero.joes2;

public interface ObjectManipulator
		extends JOESEventListener	{
	// should initialize as needed (connect to database, etc)
	// should return a non-zero (boolean true) value on success
	public boolean initialize(Object sharedData);
	
	// get and set functions (these are called from the ObjectExchangeServerThread thread)
	public Object getData(Object oid);
	public void setData(Object o);

	// clean up after itself (for example close those database links)
	public void finalize();
}
