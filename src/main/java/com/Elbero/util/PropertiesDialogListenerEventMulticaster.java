/*
 * Chains PropertiesDialogListener instances into a binary tree built on AWTEventMulticaster, so a
 * single field can hold any number of listeners. The static add and remove return the new root,
 * which may be null, a single listener, or a node. Dispatch forwards the same event to a and then
 * to b.
 */
package com.Elbero.util;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;
import java.util.EventObject;

public class PropertiesDialogListenerEventMulticaster
	extends AWTEventMulticaster
	implements PropertiesDialogListener {
	protected PropertiesDialogListenerEventMulticaster(
		EventListener a,
		EventListener b) {
		super(a, b);
	}

	public static PropertiesDialogListener add(
		PropertiesDialogListener a,
		PropertiesDialogListener b) {
		return (PropertiesDialogListener) addInternal(a, b);
	}

	protected static EventListener addInternal(
		EventListener a,
		EventListener b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		// With both present, a new node wraps them; for example, adding L3 to node(L1,L2) gives
		// node(node(L1,L2),L3).
		return new PropertiesDialogListenerEventMulticaster(a, b);
	}

	public void OKButtonAction_actionPerformed(
		EventObject newEvent) {
		((PropertiesDialogListener) a)
			.OKButtonAction_actionPerformed(
			newEvent);
		((PropertiesDialogListener) b)
			.OKButtonAction_actionPerformed(
			newEvent);
	}

	protected EventListener remove(PropertiesDialogListener oldl) {
		if (oldl == a)
			return b;
		if (oldl == b)
			return a;
		// Neither child matches directly, so the removal recurses into both subtrees; addInternal
		// rebuilds the node and collapses it to one listener when one side has become null.
		EventListener a2 = remove((PropertiesDialogListener) a, oldl);
		EventListener b2 = remove((PropertiesDialogListener) b, oldl);
		if (a2 == a && b2 == b) {
			return this;
			// it's not here
		}
		return addInternal(a2, b2);
	}

	public static PropertiesDialogListener remove(
		PropertiesDialogListener l,
		PropertiesDialogListener oldl) {
		if (l == oldl || l == null) {
			return null;
		} else if (l instanceof PropertiesDialogListenerEventMulticaster) {
			return (PropertiesDialogListener) ((PropertiesDialogListenerEventMulticaster) l)
				.remove(
				oldl);
		} else {
			return l;
			// it's not here
		}
	}
}
