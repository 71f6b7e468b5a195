/*
 * Bridges raw byte arrays and an ObjectManipulator. getData deserializes a request with Java
 * serialization, lets the manipulator compute a reply and serializes that reply. setData
 * deserializes the object and hands it over without a reply. The manipulator is either given
 * directly or loaded by class name, and the synchronized methods let only one request at a time
 * reach it through this instance.
 */
package com.Elbero.joes2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataManipulator {

	private ObjectManipulator manipulator = null;
	/**
	 * This value stays at the default when the instance-taking constructor is used, whatever class
	 * the given instance has.
	 */
	private String objectManipulatorName = "com.Elbero.joes2.DefaultObjectManipulator";
	
	public DataManipulator(ObjectManipulator manipulator) {
		this.manipulator = manipulator;
	}
	
	public DataManipulator(String objectmanipulator) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The named class needs a public no-argument constructor and must implement
		// ObjectManipulator, or the cast throws ClassCastException.
		manipulator = (ObjectManipulator)Class.forName(objectmanipulator).newInstance();
		setObjectManipulatorName(objectmanipulator);
	}
	
	public void finalize() {
		manipulator.finalize();
	}
	
	public synchronized byte[] getData(byte[] data) throws java.io.StreamCorruptedException, java.io.IOException, ClassNotFoundException {
		ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(data));
		Object ret = manipulator.getData(oi.readObject());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(out);
		oo.writeObject(ret);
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
		manipulator.setData(oi.readObject());
		oi.close();
	}

	public synchronized void setObjectManipulatorName(String newObjectManipulatorName) {
		objectManipulatorName = newObjectManipulatorName;
	}
}
