// Stand-in for the Windows service wrapper's event (com.kcmultimedia.jvmi2): see SCMEventManager.
package com.kcmultimedia.jvmi2;

public class SCMEvent {

	private int id;

	public SCMEvent(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
