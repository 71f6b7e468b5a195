/*
 * Callback interface with one method, notified with an EventObject per OK action.
 */
package com.Elbero.util;

import java.util.EventListener;
import java.util.EventObject;

public interface PropertiesDialogListener extends EventListener {
	void OKButtonAction_actionPerformed(EventObject newEvent);
}
