package com.Elbero.jdi.server;

/**
 * An event listener object is used by the Lotus Domino partition manager
 * to inform the Jedi server that an event has occured.
 */

public interface DominoEventListener {
    /** The listener method.
     * 
     * @param event DominoEvent occured.
     */

    void handleDominoEvent(DominoEvent event);
}
