/*
 * Describes PropertiesDialog to the JavaBeans Introspector. It exposes one read-only "selection"
 * property, one "propertiesDialog" event set for PropertiesDialogListener, an empty method list,
 * and JDialog's BeanInfo as additional info. Each descriptor builder first looks up reflective
 * Method objects by exact signature, then falls back to findMethod (matching name and parameter
 * count), and finally to name-based descriptor constructors. Every exception goes to
 * handleException, which discards it, so a failed lookup yields a null descriptor rather than an
 * exception.
 */
package com.Elbero.util;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.SimpleBeanInfo;

public class PropertiesDialogBeanInfo extends SimpleBeanInfo {

	/**
	 * Class constants shared by all descriptor builders; getBeanClass returns the first one.
	 */
	private final static Class PropertiesDialogClass =
		com.Elbero.util.PropertiesDialog.class;
	private final static Class EventObjectClass = java.util.EventObject.class;
	private final static Class PropertiesDialogListenerClass =
		com.Elbero.util.PropertiesDialogListener.class;

	/**
	 * Scans public methods, inherited ones included, and returns the first that matches both
	 * parameter count and name. With overloads of the same arity, which one wins depends on
	 * getMethods order, which is unspecified. Returns null when nothing matches or reflection
	 * throws.
	 */
	public static java.lang.reflect.Method findMethod(
		Class aClass,
		String methodName,
		int parameterCount) {
		try {
			java.lang.reflect.Method[] methods = aClass.getMethods();
			for (int index = 0; index < methods.length; index++) {
				java.lang.reflect.Method method = methods[index];
				if (method.getParameterTypes().length == parameterCount)
					if (method.getName().equals(methodName))
						return method;
			}
			return null;
		} catch (Throwable exception) {
			return null;
		}
	}
	/**
	 * Returns the bean info of the superclass, if any.
	 */
	public java.beans.BeanInfo[] getAdditionalBeanInfo() {
		java.beans.BeanInfo superBeanInfo = null;
		java.beans.BeanInfo[] ivjRet = null;
		Class superClass;
		try {
			// getBeanDescriptor describes PropertiesDialog, so the superclass found here is
			// JDialog. If the descriptor is null, this call throws and the method returns null.
			superClass = getBeanDescriptor().getBeanClass().getSuperclass();
		} catch (Throwable exception) {
			return null;
		}

		try {
			superBeanInfo = java.beans.Introspector.getBeanInfo(superClass);
		} catch (java.beans.IntrospectionException e) {
			superBeanInfo = null;
		}

		// Wraps the single superclass BeanInfo in a one-element array; null means there is no
		// additional info.
		if (superBeanInfo != null) {
			ivjRet = new java.beans.BeanInfo[1];
			ivjRet[0] = superBeanInfo;
		} else {
			return null;
		}

		return ivjRet;
	}
	public static Class getBeanClass() {
		return PropertiesDialogClass;
	}
	public static String getBeanClassName() {
		return "com.Elbero.util.PropertiesDialog";
	}
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor aDescriptor = null;
		try {
			// Any failure is swallowed and leaves null, which getAdditionalBeanInfo then treats as
			// having no superclass info.
			aDescriptor = new BeanDescriptor(PropertiesDialogClass);
		} catch (Throwable exception) {
		}
		return aDescriptor;
	}
	public java.beans.EventSetDescriptor[] getEventSetDescriptors() {
		try {
			java.beans.EventSetDescriptor[] aDescriptorList = {
				propertiesDialogEventSetDescriptor() };
			return aDescriptorList;
		} catch (Throwable exception) {
			handleException(exception);
			return null;
		}
	}
	public java.beans.MethodDescriptor[] getMethodDescriptors() {
		try {
			// An empty array, unlike null, explicitly declares that there are no method
			// descriptors.
			java.beans.MethodDescriptor[] aDescriptorList =
				new java.beans.MethodDescriptor[0];
			return aDescriptorList;
		} catch (Throwable exception) {
			handleException(exception);
			return null;
		}
	}
	public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
		try {
			java.beans.PropertyDescriptor[] aDescriptorList =
				{ selectionPropertyDescriptor() };
			return aDescriptorList;
		} catch (Throwable exception) {
			handleException(exception);
			return null;
		}
	}
	/**
	 * Ignores exceptions raised while building the descriptors.
	 */
	private void handleException(java.lang.Throwable exception) {
	}
	/**
	 * Method descriptor for OKButtonAction_actionPerformed
	 * (java.util.EventObject), displayed as taking a
	 * java.awt.event.ActionEvent.
	 */
	public java.beans.MethodDescriptor OKButtonAction_actionPerformed_javaawteventActionEventMethodEventDescriptor() {
		java.beans.MethodDescriptor aDescriptor = null;
		try {
			java.lang.reflect.Method aMethod = null;
			try {
				// Exact-signature lookup of the listener's single callback, which takes an
				// EventObject.
				final Class[] aParameterTypes = { EventObjectClass };
				aMethod =
					PropertiesDialogListenerClass.getMethod(
						"OKButtonAction_actionPerformed",
						aParameterTypes);
			} catch (java.lang.Throwable exception) {
				handleException(exception);
				// Fallback lookup by name and one parameter. If this also gives null, both
				// MethodDescriptor constructors below fail and the outer catch returns null.
				aMethod =
					findMethod(
						PropertiesDialogListenerClass,
						"OKButtonAction_actionPerformed",
						1);
			}

			try {
				java.beans.ParameterDescriptor aParameterDescriptor1;
				aParameterDescriptor1 = new java.beans.ParameterDescriptor();
				// Programmatic name "arg1" with display name "newEvent" for the callback's only
				// parameter.
				aParameterDescriptor1.setName("arg1");
				aParameterDescriptor1.setDisplayName("newEvent");
				final java.beans.ParameterDescriptor[] aParameterDescriptors =
					{ aParameterDescriptor1 };
				aDescriptor =
					new MethodDescriptor(aMethod, aParameterDescriptors);
			} catch (java.lang.Throwable exception) {
				handleException(exception);
				aDescriptor = new MethodDescriptor(aMethod);
			}
			// Only the display name changes; the reflected method still takes an EventObject.
			aDescriptor.setDisplayName(
				"OKButtonAction_actionPerformed(java.awt.event.ActionEvent)");
		} catch (java.lang.Throwable exception) {
			handleException(exception);
		}
		return aDescriptor;
	}
	/**
	 * Event set descriptor: propertiesDialog EventSet class:
	 * PropertiesDialogListener
	 *
	 */
	public java.beans.EventSetDescriptor propertiesDialogEventSetDescriptor() {
		java.beans.EventSetDescriptor aDescriptor = null;
		try {
			try {
				// Both entries are built from the same listener method,
				// OKButtonAction_actionPerformed(EventObject).
				java.beans.MethodDescriptor[] eventMethodDescriptors = {
					OKButtonAction_actionPerformed_javaawteventActionEventMethodEventDescriptor(),
					propertiesDialogOKButtonAction_actionPerformed_javautilEventObjectMethodEventDescriptor()};
				java.lang.reflect.Method anAddMethod = null;
				try {
					final Class[] anAddMethodParameterTypes =
						{ PropertiesDialogListenerClass };
					// Finds the dialog's public add and remove listener methods, which the event
					// set needs to register listeners.
					anAddMethod =
						getBeanClass().getMethod(
							"addPropertiesDialogListener",
							anAddMethodParameterTypes);
				} catch (java.lang.Throwable exception) {
					handleException(exception);
					anAddMethod =
						findMethod(
							getBeanClass(),
							"addPropertiesDialogListener",
							1);
				}
				java.lang.reflect.Method aRemoveMethod = null;
				try {
					final Class[] aRemoveMethodParameterTypes =
						{ PropertiesDialogListenerClass };
					aRemoveMethod =
						getBeanClass().getMethod(
							"removePropertiesDialogListener",
							aRemoveMethodParameterTypes);
				} catch (java.lang.Throwable exception) {
					handleException(exception);
					aRemoveMethod =
						findMethod(
							getBeanClass(),
							"removePropertiesDialogListener",
							1);
				}
				aDescriptor =
					new java.beans.EventSetDescriptor(
						"propertiesDialog",
						PropertiesDialogListenerClass,
						eventMethodDescriptors,
						anAddMethod,
						aRemoveMethod);
			} catch (java.lang.Throwable exception) {
				handleException(exception);
				// Fallback that names the listener method and the add and remove methods as
				// strings, leaving EventSetDescriptor to resolve them on the bean class.
				String[] eventMethodNames = {
					"OKButtonAction_actionPerformed"};

				aDescriptor =
					new java.beans.EventSetDescriptor(
						getBeanClass(),
						"propertiesDialog",
						PropertiesDialogListenerClass,
						eventMethodNames,
						"addPropertiesDialogListener",
						"removePropertiesDialogListener");

			}
		} catch (java.lang.Throwable exception) {
			handleException(exception);
		}
		return aDescriptor;
	}
	/**
	 * Method descriptor for OKButtonAction_actionPerformed
	 * (java.util.EventObject). Parameters: arg1 - java.util.EventObject
	 * newEvent
	 */
	public java.beans.MethodDescriptor propertiesDialogOKButtonAction_actionPerformed_javautilEventObjectMethodEventDescriptor() {
		// Performs the same lookup, parameter naming and display name as
		// OKButtonAction_actionPerformed_javaawteventActionEventMethodEventDescriptor.
		java.beans.MethodDescriptor aDescriptor = null;
		try {
			java.lang.reflect.Method aMethod = null;
			try {
				final Class[] aParameterTypes = { EventObjectClass };
				aMethod =
					PropertiesDialogListenerClass.getMethod(
						"OKButtonAction_actionPerformed",
						aParameterTypes);
			} catch (java.lang.Throwable exception) {
				handleException(exception);
				aMethod =
					findMethod(
						PropertiesDialogListenerClass,
						"OKButtonAction_actionPerformed",
						1);
			}

			try {
				java.beans.ParameterDescriptor aParameterDescriptor1;
				aParameterDescriptor1 = new java.beans.ParameterDescriptor();
				aParameterDescriptor1.setName("arg1");
				aParameterDescriptor1.setDisplayName("newEvent");
				final java.beans.ParameterDescriptor[] aParameterDescriptors =
					{ aParameterDescriptor1 };
				aDescriptor =
					new MethodDescriptor(aMethod, aParameterDescriptors);
			} catch (java.lang.Throwable exception) {
				handleException(exception);
				aDescriptor = new MethodDescriptor(aMethod);
			}
			aDescriptor.setDisplayName(
				"OKButtonAction_actionPerformed(java.awt.event.ActionEvent)");
		} catch (java.lang.Throwable exception) {
			handleException(exception);
		}
		return aDescriptor;
	}
	/**
	 * Property descriptor: selection
	 *
	 */
	public java.beans.PropertyDescriptor selectionPropertyDescriptor() {
		java.beans.PropertyDescriptor aDescriptor = null;
		try {
			try {
				java.lang.reflect.Method aGetMethod = null;
				try {
					final Class[] aGetMethodParameterTypes = new Class[0];
					aGetMethod =
						getBeanClass().getMethod(
							"getSelection",
							aGetMethodParameterTypes);
				} catch (java.lang.Throwable exception) {
					handleException(exception);
					aGetMethod =
						findMethod(getBeanClass(), "getSelection", 0);
				}

				// There is no setter, so selection is read-only here; the dialog fills it when OK
				// is pressed.
				java.lang.reflect.Method aSetMethod = null;

				aDescriptor =
					new java.beans.PropertyDescriptor(
						"selection",
						aGetMethod,
						aSetMethod);
			} catch (java.lang.Throwable exception) {
				handleException(exception);
				// The name-based constructor expects public getSelection and setSelection methods
				// on the bean class; if it throws, the outer catch leaves the descriptor null.
				aDescriptor =
					new java.beans.PropertyDescriptor(
						"selection",
						getBeanClass());
			}
			aDescriptor.setBound(true);
		} catch (java.lang.Throwable exception) {
			handleException(exception);
		}
		return aDescriptor;
	}
}
