// Stand-in for the Windows service wrapper's listener (com.kcmultimedia.jvmi2): see SCMEventManager.
package com.kcmultimedia.jvmi2;

public interface SCMEventListener {

	public void handleSCMEvent(SCMEvent event);
}
