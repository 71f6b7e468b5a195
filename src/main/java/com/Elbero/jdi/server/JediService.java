/*
 * Runs Jedi as a service that listens for service-manager events, registering itself as a listener
 * when built. Stop and shutdown events both shut the domino manager down with signal 0, while
 * close and logoff events are only printed.
 */
package com.Elbero.jdi.server;

import com.kcmultimedia.jvmi2.SCMEvent;
import com.kcmultimedia.jvmi2.SCMEventListener;
import com.kcmultimedia.jvmi2.SCMEventManager;

public class JediService extends Jedi
                         implements SCMEventListener {
  public JediService(String[] args) {
    super(args);

    SCMEventManager scm = SCMEventManager.getInstance();
    scm.addSCMEventListener(this);
  }

  public void handleSCMEvent(SCMEvent event) {
    switch (event.getID()) {
      case 1:
        System.out.println("STOPPED EVENT");
        getDominoManager().shutdown(0);
        break;

      case 2:
        System.out.println("SHUTDOWN EVENT");
        getDominoManager().shutdown(0);
        break;

      case 3:
        System.out.println("CLOSE EVENT");
        break;

      case 4:
        System.out.println("LOGOFF EVENT");
        break;

      default:
        System.out.println("Unknown signal");
        break;
    }
  }

  /*
   * Application entry point.
   * 
   * @param args
   *            Command line arguments passed to the application
   */
  public static void main(String[] args) {
    JediService jdi = new JediService(args);

    jdi.setPriority(Thread.MIN_PRIORITY);
    jdi.setName("Jedi");
    // Non-daemon, so the JVM stays alive while this thread runs.
    jdi.setDaemon(false);
    jdi.go();
  }
}
