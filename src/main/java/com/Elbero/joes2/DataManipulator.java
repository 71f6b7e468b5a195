/*
 * Turns serialized byte arrays into objects, hands them to a pluggable ObjectManipulator, and for
 * getData serializes its reply back into bytes. The manipulator is either passed in or built by
 * reflection from a class name. Initialize and finalize go straight through to it, while the
 * byte-level calls and name accessors are synchronized on this instance.
 */
package com.Elbero.joes2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataManipulator {

	private ObjectManipulator manipulator = null;
	/**
	 * Only the string constructor overwrites this, so the other constructor leaves this default
	 * name in place.
	 */
	private String objectManipulatorName = "com.Elbero.joes2.DefaultObjectManipulator";
	// the classes that a client's objects may be made of: the program's own, java.lang, java.util and File
	private static final ObjectInputFilter CLASSES = ObjectInputFilter.Config.createFilter("com.Elbero.**;java.lang.*;java.util.*;java.io.File;!*");
	
	public DataManipulator(ObjectManipulator manipulator) {
		this.manipulator = manipulator;
	}
	
	public DataManipulator(String objectmanipulator) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The named class needs an accessible no-argument constructor and must implement
		// ObjectManipulator, or the cast throws ClassCastException.
		manipulator = (ObjectManipulator)Class.forName(objectmanipulator).newInstance();
		setObjectManipulatorName(objectmanipulator);
	}
	
	public void finalize() {
		manipulator.finalize();
	}
	
	public synchronized byte[] getData(byte[] data) throws java.io.StreamCorruptedException, java.io.IOException, ClassNotFoundException {
		ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(data));
		// The filter must be set before readObject so each class in the stream is checked, and a
		// rejected class makes readObject throw InvalidClassException.
		oi.setObjectInputFilter(CLASSES);
		Object ret = manipulator.getData(oi.readObject());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(out);
		oo.writeObject(ret);
		// Flushing pushes buffered block data into out before its bytes are copied.
		oo.flush();
		return out.toByteArray();
	}

	public synchronized ObjectManipulator getManipulator() {
		return manipulator;
	}

	public synchronized String getObjectManipulatorName() {
		return objectManipulatorName;
	}

	public boolean initialize(Object sharedData) {
		return manipulator.initialize(sharedData);
	}

	public synchronized void setData(byte[] data) throws java.io.StreamCorruptedException, java.io.IOException, ClassNotFoundException {
		ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(data));
		oi.setObjectInputFilter(CLASSES);
		// Only the first object is read, so any bytes after it are ignored.
		manipulator.setData(oi.readObject());
		oi.close();
	}

	public synchronized void setObjectManipulatorName(String newObjectManipulatorName) {
		objectManipulatorName = newObjectManipulatorName;
	}
}
