package com.Elbero.util;

/**
 * LIFO class. Implemented as a wrapper around a <code>java.util.Vector</code>.
 */
public class Lifo {
protected java.util.Vector internal_vector = new java.util.Vector();
/**
* Adds an object to the end of the LIFO.
*/
public void addElement(Object obj) {
	internal_vector.addElement(obj);
}
/**
* Inserts an object to the beginning of the LIFO.
*/
public void insertElement(Object obj) {
	// removeElement takes from the front, so only objects put in with insertElement come out
	// last-in-first-out; those from addElement wait behind them.
	internal_vector.insertElementAt(obj,0);
}
/**
* Removes the next object from the front of the LIFO. Throws NoSuchElementException.
*/
public Object removeElement() throws java.util.NoSuchElementException {
	Object to_be_returned_from_this = null;

	// Throws NoSuchElementException when empty, before anything is removed.
	to_be_returned_from_this = internal_vector.firstElement(); // returns it or gen exception if empty
	internal_vector.removeElementAt(0);

	return to_be_returned_from_this;
}
/**
* Returns the number of elements currently on the LIFO.
*/
public int size() {
	return internal_vector.size();
}
}
