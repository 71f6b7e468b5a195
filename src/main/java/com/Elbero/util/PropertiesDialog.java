package com.Elbero.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that lists the keys of a Properties object and lets the user select
 * some of them.
 */
public class PropertiesDialog extends JDialog {
	private JPanel ivjJDialogContentPane = null;
	private JScrollPane ivjJScrollPane1 = null;
	private JButton ivjOKButton = null;

	/**
	 * Both checks test the same source. Running connEtoC1 first stores the selection and disposes
	 * the dialog before listeners are told, so a listener can read getSelection().
	 */
	class IvjEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == PropertiesDialog.this.getOKButton()) {
				connEtoC1();
			}
			if (e.getSource() == PropertiesDialog.this.getOKButton()) {
				connEtoC3(e);
			}
		};
	};
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	private Properties properties = null;
	private JList ivjLista = null;
	private DefaultListModel ivjmodel = null;
	/**
	 * This field is a reference to the selected elements in the dialog
	 *
	 */
	private Object[] selection = null;

	/**
	 * Creates a new dialog
	 */
	public PropertiesDialog() {
		super();

		initialize();
	}

	/**
	 * Create a dialog with an owner
	 */
	public PropertiesDialog(Dialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * Create a dialog with an owner and a title
	 *
	 */
	public PropertiesDialog(Dialog owner, String title) {
		super(owner, title);
		initialize();
	}

	/**
	 * Creates a dialog with an owner, a title, and a modality
	 */
	public PropertiesDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		initialize();
	}

	/**
	 * Creates a dialog with an owner and a modality
	 */
	public PropertiesDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		initialize();
	}

	/**
	 * Creates a dialog with an owner
	 */
	public PropertiesDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * Creates a dialog with an owner and a title
	 */
	public PropertiesDialog(Frame owner, String title) {
		super(owner, title);
		initialize();
	}

	/**
	 * Creates a dialog with an owner, a title and a modality
	 */
	public PropertiesDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		initialize();
	}

	/**
	 * Creates a dialog with an owner and a modality
	 */
	public PropertiesDialog(Frame owner, boolean modal) {
		super(owner, modal);
		initialize();
	}

	/**
	 * Constructor for PropertiesDialog. Creates a dialog that lists the keys
	 * of the given properties.
	 *
	 * @param properties
	 *            Properties The properties that is shown
	 */
	public PropertiesDialog(Properties properties) {

		// Nothing is shown here, because the list is not built yet and refreshList returns early.
		// initialize() fills it afterwards.
		this.setProperties(properties);

		initialize();
	}

	/**
	 * Listeners are chained through the multicaster. Passing null leaves the chain unchanged.
	 */
	public void addPropertiesDialogListener(
		PropertiesDialogListener newListener) {
		fieldPropertiesDialogListenerEventMulticaster =
			PropertiesDialogListenerEventMulticaster.add(
				fieldPropertiesDialogListenerEventMulticaster,
				newListener);
	}
	/**
	 * connEtoC1: (OKButton.action.actionPerformed(java.awt.event.ActionEvent)
	 * --> PropertiesDialog.oKButton_ActionEvents()V)
	 */
	private void connEtoC1() {
		try {
			this.oKButton_ActionEvents();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * connEtoC3: (OKButton.action.actionPerformed(java.awt.event.ActionEvent)
	 * --> PropertiesDialog.fireOKButtonAction_actionPerformed(Ljava.util.EventObject;)V)
	 */
	private void connEtoC3(java.awt.event.ActionEvent arg1) {
		try {
			this.fireOKButtonAction_actionPerformed(new EventObject(this));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * The list must get a DefaultListModel before refreshList runs, because refreshList skips any
	 * other model type.
	 */
	private void connPtoP1SetTarget() {
		/* Set the target from the source */
		try {
			getLista().setModel(getmodel());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	protected transient PropertiesDialogListener fieldPropertiesDialogListenerEventMulticaster =
		null;
	private Object[] fieldSelection = null;
	/**
	 * Does nothing when no listener is registered. The event source is the dialog itself.
	 */
	protected void fireOKButtonAction_actionPerformed(EventObject newEvent) {
		if (fieldPropertiesDialogListenerEventMulticaster == null) {
			return;
		}
		fieldPropertiesDialogListenerEventMulticaster.OKButtonAction_actionPerformed(
			newEvent);
	}
	/**
	 * return the JDialogContentPane property value.
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJDialogContentPane() {
		if (ivjJDialogContentPane == null) {
			try {
				// The field is assigned before the nested getJDialogContentPane() calls below, so
				// they return this panel instead of building another one.
				ivjJDialogContentPane = new JPanel();
				ivjJDialogContentPane.setName("JDialogContentPane");
				ivjJDialogContentPane.setLayout(new GridBagLayout());
				java
					.awt
					.GridBagConstraints constraintsJScrollPane1 =
					new java.awt.GridBagConstraints();
				// The list area sits in row 0 and takes all extra space when the dialog is
				// resized.
				constraintsJScrollPane1.gridx = 0;
				constraintsJScrollPane1.gridy = 0;
				constraintsJScrollPane1.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane1.weightx = 1.0;
				constraintsJScrollPane1.weighty = 1.0;
				constraintsJScrollPane1.insets =
					new java.awt.Insets(4, 4, 4, 4);
				getJDialogContentPane().add(
					getJScrollPane1(),
					constraintsJScrollPane1);

				java.awt.GridBagConstraints constraintsOKButton =
					new java.awt.GridBagConstraints();
				// The OK button sits in row 1 at its preferred size, centred, below the list.
				constraintsOKButton.gridx = 0;
				constraintsOKButton.gridy = 1;
				constraintsOKButton.insets = new java.awt.Insets(4, 4, 4, 4);
				getJDialogContentPane().add(
					getOKButton(),
					constraintsOKButton);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJDialogContentPane;
	}
	/**
	 * return the JScrollPane1 property value.
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				// The field is set before the nested getter call, so that call returns this pane.
				ivjJScrollPane1 = new JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				getJScrollPane1().setViewportView(getLista());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}
	/**
	 * return the Lista property value.
	 *
	 * @return javax.swing.JList
	 */
	private JList getLista() {
		if (ivjLista == null) {
			try {
				ivjLista = new JList();
				ivjLista.setName("Lista");
				ivjLista.setBounds(0, 0, 160, 120);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjLista;
	}
	/**
	 * return the model property value.
	 *
	 * @return javax.swing.DefaultListModel
	 */
	private DefaultListModel getmodel() {
		if (ivjmodel == null) {
			try {
				ivjmodel = new DefaultListModel();
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjmodel;
	}
	/**
	 * return the OKButton property value.
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOKButton() {
		if (ivjOKButton == null) {
			try {
				ivjOKButton = new JButton();
				ivjOKButton.setName("OKButton");
				ivjOKButton.setText("     OK     ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjOKButton;
	}
	/**
	 * Returns the properties
	 *
	 * @return Properties
	 */
	private Properties getProperties() {
		return properties;
	}
	/**
	 * Returns the selection
	 *
	 * @return Object[]
	 */
	public Object[] getSelection() {
		// Stays null until OK is pressed, so closing the window any other way leaves it null. When
		// OK is pressed with nothing selected, it is an empty array.
		return selection;
	}
	/**
	 * Ignores exceptions raised while building or using the dialog.
	 */
	private void handleException(java.lang.Throwable exception) {
	}
	private void initConnections() throws java.lang.Exception {
		getOKButton().addActionListener(ivjEventHandler);
		connPtoP1SetTarget();
	}
	/**
	 * Initializes connections, also sets the properties in the list
	 */
	private void initialize() {
		// The model is attached inside initConnections(), which must run before refreshList below
		// or the list would stay empty.
		try {
			setName("PropertiesDialog");
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(426, 240);
			setContentPane(getJDialogContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}

		// Runs outside the try, so the list is filled even if building the layout threw.
		this.refreshList(getLista());
	}
	public static void main(java.lang.String[] args) {
		try {
			PropertiesDialog aPropertiesDialog;
			// This constructor gets no properties, so the list shown is empty.
			aPropertiesDialog = new PropertiesDialog();
			aPropertiesDialog.setModal(true);
			aPropertiesDialog
				.addWindowListener(new java.awt.event.WindowAdapter() {
				// Closing the window ends the whole VM.
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			aPropertiesDialog.show();
			java.awt.Insets insets = aPropertiesDialog.getInsets();
			aPropertiesDialog.setSize(
				aPropertiesDialog.getWidth()
					+ insets.left
					+ insets.right,
				aPropertiesDialog.getHeight()
					+ insets.top
					+ insets.bottom);
			aPropertiesDialog.setVisible(true);
		} catch (Throwable exception) {
			System.err.println(
				"Exception occurred in main() of javax.swing.JDialog");
			exception.printStackTrace(System.out);
		}
	}
	/**
	 * Perfoms actions when OK button is pressed in the dialog: stores the
	 * selected values and closes the dialog.
	 */
	public void oKButton_ActionEvents() {
		// Stores the selected keys in the list's display order.
		this.setSelection(getLista().getSelectedValues());
		this.dispose();
	}
	/**
	 * Fill the given list with the keys of the properties
	 *
	 * @param list
	 *            JList The list where to put the elements
	 */
	private void refreshList(JList list) {
		// With no properties, the list keeps whatever it already shows.
		if (properties == null)
			return;
		// the list does not exist yet before initialize()
		if (list == null)
			return;
		if (list.getModel() == null)
			return;
		// Only a DefaultListModel can be cleared and refilled here.
		if (!(list.getModel() instanceof DefaultListModel))
			return;

		DefaultListModel model = (DefaultListModel) list.getModel();
		// Clearing first means a second call replaces the keys instead of adding duplicates.
		model.removeAllElements();
		// Keys come in hash table order, not sorted. Entries that exist only in the Properties
		// defaults are not listed.
		for (Enumeration keys = properties.keys();
			keys.hasMoreElements();
			) {
			model.addElement(keys.nextElement());
		}
	}
	public void removePropertiesDialogListener(
		PropertiesDialogListener newListener) {
		fieldPropertiesDialogListenerEventMulticaster =
			PropertiesDialogListenerEventMulticaster.remove(
				fieldPropertiesDialogListenerEventMulticaster,
				newListener);
	}
	/**
	 * Sets the properties and refreshes the list with their keys
	 *
	 * @param newProperties
	 *            Properties The new value of properties
	 */
	public void setProperties(Properties newProperties) {
		this.properties = newProperties;
		// Uses the field, not getLista(), so calling this before initialize() does not build the
		// list early.
		refreshList(this.ivjLista);
	}



	/**
	 *
	 * @param newSelection
	 *            Object[] The new value of newSelection
	 */
	private void setSelection(Object[] newSelection) {
		selection = newSelection;
	}
}
