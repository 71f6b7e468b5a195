/*
 * Callback that JOESEventQueue invokes for each queued event it dispatches.
 */
package com.Elbero.joes2;

public interface JOESEventListener {

   public void handleJOESEvent(JOESEvent joese);

}
