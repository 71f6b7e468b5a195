/*
 * Builds a three-tab Swing editor (Users, Groups, ACLs) over three Properties objects supplied by
 * the caller, and writes user and ACL edits back into them. Every widget is created on first use
 * by its own getter and cached in a field; initialize adds the tab panels, registers one
 * IvjEventHandler on the widgets, attaches list models, and then fills the user and ACL lists.
 * Events go to the handler, which dispatches by source to small connEtoC wrappers that call the
 * real operations and print any Throwable instead of letting it escape. A user entry is stored as
 * the encrypted password and the full name joined by a comma. An ACL entry is stored as
 * comma-separated principal:number pairs, and the number is a bit set that eight Yes/No check
 * boxes mirror. The configurations must be set before initialize runs, because it reads them
 * directly.
 */
package com.Elbero.jdi.config;

import com.Elbero.encryption.DESCrypt;
import com.Elbero.jdi.security.Permission;
import com.Elbero.util.PersistentProperties;
import com.Elbero.util.PropertiesDialog;
import com.Elbero.util.PropertiesDialogListener;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

/**
 * Extends JTabbedPane, so the editor is itself the tab container; initialize inserts the three
 * tabs at indexes 0, 1 and 2, and the Groups tab uses GridBagLayout while the other two place
 * children at absolute bounds.
 */
public class UsersConfPane extends JTabbedPane {
	private JPanel ivjGroupsConfigPanel = null;
	private JPanel ivjUserConfigPane = null;
	private JScrollPane ivjJScrollPane1 = null;
	private JButton ivjAddUserButton = null;
	private JLabel ivjJLabel1 = null;
	private JLabel ivjJLabel2 = null;
	private JLabel ivjJLabel3 = null;
	private JLabel ivjJLabel4 = null;
	private JPanel ivjJPanel1 = null;
	private JButton ivjNewButton = null;
	private JButton ivjRemoveUserButton = null;
	private JPanel ivjACLConfigPanel = null;
	private JCheckBox ivjAdminCheckBox = null;
	private JCheckBox ivjConsoleCheckBox = null;
	private JCheckBox ivjCreateCheckBox = null;
	private JCheckBox ivjDominoCheckBox = null;
	private JLabel ivjJLabel5 = null;
	private JLabel ivjJLabel6 = null;
	private JLabel ivjJLabel7 = null;
	private JLabel ivjJLabel8 = null;
	private JPanel ivjJPanel2 = null;
	private JScrollPane ivjJScrollPane2 = null;
	private JCheckBox ivjNoAdminCheckBox = null;
	private JCheckBox ivjNoConsoleCheckBox = null;
	private JCheckBox ivjNoCreateCheckBox = null;
	private JCheckBox ivjNoDominoCheckBox = null;
	/**
	 * Holds the principals of the ACL being edited; its selected item is the principal whose
	 * permissions the check boxes show and whose number updateACL rebuilds from those boxes.
	 */
	private JComboBox ivjUserComboBox = null;
	/**
	 * Lists the ACL names taken from aclConfig; selecting one copies the name into ACLTextField
	 * and reloads the principals for that name.
	 */
	private JList ivjACLSList = null;
	/**
	 * Name of the ACL being edited; every ACL action reads the name from this field rather than
	 * from the list selection, so a typed name decides which entry is loaded, updated or removed.
	 */
	private JTextField ivjACLTextField = null;
	private JButton ivjAddGroupButton = null;
	private JPasswordField ivjConfirmPasswordTextField = null;
	private JTextField ivjFullNameTextField = null;
	private JLabel ivjJLabel10 = null;
	private JLabel ivjJLabel9 = null;
	private JPanel ivjJPanel3 = null;
	private JButton ivjNewACLButton = null;
	private JPasswordField ivjPasswordTextField = null;
	private JButton ivjRemoveACLButton = null;
	private JButton ivjUpdateACLButton = null;
	/**
	 * Lists the keys of usersConfig; changing the selection loads that user into the form and
	 * recomputes the button state.
	 */
	private JList ivjUsersList = null;

	private JTextField ivjUserTextField = null;
	/**
	 * Held by reference: the setter stores the caller's object without copying, and addUserGroup
	 * is the only code here that reads it.
	 */
	private Properties groupConfig = null;
	/**
	 * Edited in place by updateACL and removeACL, so the caller that passed this object sees the
	 * changes.
	 */
	private Properties aclConfig = null;
	/**
	 * Edited in place by updateUser and removeUser; refreshUsersList lists its keys.
	 */
	private Properties usersConfig = null;

	/**
	 * One handler instance serves every widget, and it tells events apart only by comparing the
	 * source with the cached components.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	/**
	 * Installed on UsersList by connPtoP1SetTarget; refreshUsersList casts the list's model to
	 * DefaultListModel and depends on this instance being in place.
	 */
	private javax.swing.DefaultListModel ivjUsersListModel = null;
	private javax.swing.JButton ivjGAddMemberButton = null;
	private javax.swing.JButton ivjGNewButton = null;
	private javax.swing.JButton ivjGRemoveGroupButton = null;
	private javax.swing.JButton ivjGRemoveMember = null;
	private javax.swing.JLabel ivjJLabel11 = null;
	private javax.swing.JPanel ivjJPanel4 = null;
	private javax.swing.JScrollPane ivjJScrollPane3 = null;
	private javax.swing.JScrollPane ivjJScrollPane5 = null;
	private javax.swing.JLabel ivjJLabel13 = null;
	private javax.swing.DefaultListModel ivjGroupsListModel = null;
	private javax.swing.DefaultListModel ivjGUsersListModel = null;
	/**
	 * The member-selection dialog; it is built once by getUsersDialog, but addUserGroup()
	 * overwrites this field with a new dialog.
	 */
	private PropertiesDialog ivjUsersDialog = null;
	private javax.swing.JButton ivjRemoveGroupButton = null;
	/**
	 * Installed on ACLSList by connPtoP4SetTarget so that refreshAclList can cast the list's model
	 * to DefaultListModel.
	 */
	private javax.swing.DefaultListModel ivjAclListModel = null;
	private javax.swing.JButton ivjGUpdateButton = null;
	private javax.swing.JList ivjGUsersList = null;

	/**
	 * Receives every listener callback for the pane and routes it by identity comparison with the
	 * cached widgets; the comparison works because each getter returns the same instance on every
	 * call after the first.
	 */
	class IvjEventHandler implements PropertiesDialogListener, 
			ActionListener, KeyListener, ListSelectionListener {
		/**
		 * Each test is a separate if rather than an else-if, but because every getter caches a
		 * distinct component, a source matches at most one branch.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == UsersConfPane.this.getNewButton())
				connEtoC1();
			if (e.getSource() == UsersConfPane.this.getAddUserButton())
				connEtoC2();
			if (e.getSource() == UsersConfPane.this.getRemoveUserButton())
				connEtoC3();
			if (e.getSource() == UsersConfPane.this.getAddGroupButton())
				connEtoC10();
			if (e.getSource() == UsersConfPane.this.getRemoveGroupButton())
				connEtoC12();
			// The principal combo box reports selection changes through action events, so this
			// branch reloads the check boxes for the newly selected principal.
			if (e.getSource() == UsersConfPane.this.getUserComboBox())
				connEtoC14();
			if (e.getSource() == UsersConfPane.this.getUpdateACLButton())
				connEtoC16();
			if (e.getSource() == UsersConfPane.this.getNewACLButton())
				connEtoC17();
			if (e.getSource() == UsersConfPane.this.getRemoveACLButton())
				connEtoC18();
		}

		/**
		 * Pressed, released and typed all trigger the same refresh. One keystroke therefore
		 * recomputes the button state, or reloads the ACL principals, up to three times, and the
		 * call after release runs once the edit has been applied to the text.
		 */
		public void keyPressed(java.awt.event.KeyEvent e) {
			if (e.getSource() == UsersConfPane.this.getUserTextField())
				connEtoC5();
			if (e.getSource() == UsersConfPane.this.getFullNameTextField())
				connEtoC6();
			if (e.getSource() == UsersConfPane.this.getPasswordTextField())
				connEtoC7();
			if (e.getSource() == UsersConfPane.this.getConfirmPasswordTextField())
				connEtoC8();
			if (e.getSource() == UsersConfPane.this.getACLTextField())
				connEtoC13();
		}

		public void keyReleased(java.awt.event.KeyEvent e) {
			if (e.getSource() == UsersConfPane.this.getUserTextField())
				connEtoC5();
			if (e.getSource() == UsersConfPane.this.getFullNameTextField())
				connEtoC6();
			if (e.getSource() == UsersConfPane.this.getPasswordTextField())
				connEtoC7();
			if (e.getSource() == UsersConfPane.this.getConfirmPasswordTextField())
				connEtoC8();
			if (e.getSource() == UsersConfPane.this.getACLTextField())
				connEtoC13();
		}

		public void keyTyped(java.awt.event.KeyEvent e) {
			if (e.getSource() == UsersConfPane.this.getUserTextField())
				connEtoC5();
			if (e.getSource() == UsersConfPane.this.getFullNameTextField())
				connEtoC6();
			if (e.getSource() == UsersConfPane.this.getPasswordTextField())
				connEtoC7();
			if (e.getSource() == UsersConfPane.this.getConfirmPasswordTextField())
				connEtoC8();
			if (e.getSource() == UsersConfPane.this.getACLTextField())
				connEtoC13();
		}

		/**
		 * Handles the PropertiesDialogListener callback; an event is passed on only when its
		 * source is the dialog that getUsersDialog returns at that moment.
		 */
		public void OKButtonAction_actionPerformed(java.util.EventObject newEvent) {
			if (newEvent.getSource() == UsersConfPane.this.getUsersDialog())
				connEtoC11(newEvent);
		}

		/**
		 * Nothing checks getValueIsAdjusting, so one mouse selection can run these handlers
		 * several times; each handler gives the same result when repeated.
		 */
		public void valueChanged(javax.swing.event.ListSelectionEvent e) {
			if (e.getSource() == UsersConfPane.this.getUsersList())
				connEtoC4(e);
			if (e.getSource() == UsersConfPane.this.getUsersList())
				connEtoC9(e);
			// The ACL name is copied into the text field first, because connEtoC15 reads the name
			// from that field; reversing the two calls would load the principals of the previously
			// selected ACL.
			if (e.getSource() == UsersConfPane.this.getACLSList())
				connPtoP5SetTarget();
			if (e.getSource() == UsersConfPane.this.getACLSList())
				connEtoC15();
		}
	};

	private javax.swing.JList ivjGMembersList = null;

	private javax.swing.JList ivjGroupList = null;

	private javax.swing.JLabel ivjJLabel12 = null;

	private javax.swing.JLabel ivjJLabel14 = null;

	private javax.swing.JScrollPane ivjJScrollPane4 = null;

	/**
	 * Creates the pane and builds its tabs.
	 */
	public UsersConfPane() {
		super();
		// Builds the tabs, registers the listeners and fills the lists from the current
		// configurations.
		initialize();
	}

	/**
	 * Creates a pane with the given tab placement; no tabs are built.
	 * @param tabPlacement int
	 */
	public UsersConfPane(int tabPlacement) {
		// initialize is not called, so no tabs, listeners or list contents exist after this
		// constructor.
		super(tabPlacement);
	}

	/**
	 * Creates the pane for the given users, groups and ACL configurations.
	 * @param usersConfig java.util.Properties
	 * @param groupConfig java.util.Properties
	 * @param aclConfig java.util.Properties
	 */
	public UsersConfPane(Properties usersConfig, Properties groupConfig,
			Properties aclConfig) {
		super();
		// The three configurations are stored before initialize, because initialize ends by
		// listing the keys of the users and ACL configurations.
		setUsersConfig(usersConfig);
		setGroupConfig(groupConfig);
		setAclConfig(aclConfig);

		initialize();
	}

	/**
	 * Writes the string form of each member to standard output, one per line.
	 */
	public void addMembers(String aclname, Object[] members) {
		for (int i = 0; i < members.length; i++) {
			System.out.println(members[i]);
		}
	}

	/**
	 * Appends each member that cb does not already hold, comparing with equals against every
	 * current item, so duplicates are not added. Example: cb holds u1 and members is {u1, g1, g1};
	 * u1 is found and skipped, the first g1 is added, and the second g1 then matches the item just
	 * added. The cost is members times items.
	 */
	public void addMembers(String aclname, Object[] members, JComboBox cb) {
		for (int i = 0; i < members.length; i++) {
			boolean contains = false;
			for (int j = 0; j < cb.getItemCount(); j++) {
				if (cb.getItemAt(j).equals(members[i])) {
					contains = true;
					break;
				}
			}
			if (contains == false) {
				cb.addItem(members[i]);
			}
		}
	}

	/**
	 * Opens a new modal dialog over the group configuration and stores it in ivjUsersDialog, so
	 * later calls to getUsersDialog return this instance; the dialog is disposed when closed.
	 */
	public void addUserGroup() {
		ivjUsersDialog = new PropertiesDialog(getGroupConfig());
		ivjUsersDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		ivjUsersDialog.setModal(true);
		ivjUsersDialog.show();
	}

	/**
	 * Offers users and groups together: the users are copied first and the groups second, so when
	 * a name exists in both, the dialog receives the group's value. Both copies go into a fresh
	 * Properties, so neither configuration is handed to the dialog.
	 */
	public void addUserGroup(PropertiesDialog dialog) {
		Properties joint = new Properties();
		joint.putAll(getUsersConfig());
		joint.putAll(getGroupConfig());

		dialog.setProperties(joint);
		dialog.setModal(true);
		dialog.show();
	}

	/**
	 * With a null selection it prints a notice and stops; otherwise it prints each selected item
	 * on its own line.
	 */
	public void addUserToGroup(String group, Object[] selection) {
		if (selection == null) {
			System.out.println("null selection");
			return;
		}
		for (int i = 0; i < selection.length; i++) {
			System.out.println(selection[i]);
		}
	}

	/**
	 * connEtoC1:  (NewButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.newUsersForm()V)
	 */
	private void connEtoC1() {
		try {
			newUsersForm();
		} catch (java.lang.Throwable ivjExc) {
			// Any Throwable, errors included, is printed by handleException and swallowed, so a
			// failed action leaves the pane in whatever partial state it had reached; each
			// connEtoC wrapper behaves the same way.
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC10:  (AddGroupButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.addUserGroup(Lcom.Elbero.util.PropertiesDialog;)V)
	 */
	private void connEtoC10() {
		try {
			// Passes the cached dialog; on every press its properties are replaced by a fresh
			// merge of the users and groups.
			addUserGroup(getUsersDialog());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC11:  (UsersDialog.OKButtonAction.actionPerformed(java.util.EventObject) --> UsersConfPane.addMembers(Ljava.lang.String;[Ljava.lang.Object;Ljavax.swing.JComboBox;)V)
	 */
	private void connEtoC11(java.util.EventObject event) {
		try {
			// The chosen members go into the principal combo box only; the ACL configuration is
			// not written until Update runs updateACL.
			addMembers(getACLTextField().getText(), getUsersDialog()
					.getSelection(), getUserComboBox());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC12:  (RemoveGroupButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.removeGroup(Ljava.lang.String;ILjavax.swing.JComboBox;)V)
	 */
	private void connEtoC12() {
		try {
			// With nothing selected, getSelectedIndex is -1 and is passed on unchanged. The
			// removal touches only the combo box, so the stored ACL keeps the principal until
			// Update rewrites the entry.
			removeGroup(getACLTextField().getText(), getUserComboBox()
					.getSelectedIndex(), getUserComboBox());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC13:  (ACLTextField.key.keyTyped(java.awt.event.KeyEvent) --> UsersConfPane.fillACLForm(Ljava.lang.String;Ljavax.swing.JComboBox;)V)
	 */
	private void connEtoC13() {
		try {
			// Runs on every key event in the ACL name field, so the combo box follows the typed
			// text: a name that has an entry loads its principals, and any other text leaves the
			// box empty.
			fillACLForm(getACLTextField().getText(), getUserComboBox());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC14:  (UserComboBox.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.fillPermissionsForm(Ljava.lang.String;Ljava.lang.String;)V)
	 */
	private void connEtoC14() {
		try {
			// getSelectedItem is null when the box is empty; then no principal matches, and every
			// permission box stays cleared.
			fillPermissionsForm(getACLTextField().getText(),
					(String) getUserComboBox().getSelectedItem());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC15:  (ACLSList.list.valueChanged(javax.swing.event.ListSelectionEvent) --> UsersConfPane.fillACLForm(Ljava.lang.String;Ljavax.swing.JComboBox;)V)
	 */
	private void connEtoC15() {
		try {
			fillACLForm(getACLTextField().getText(), getUserComboBox());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC16:  (UpdateACLButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.updateACL(Ljava.lang.String;Ljavax.swing.JComboBox;)V)
	 */
	private void connEtoC16() {
		try {
			// The selected principal gets its number from the check boxes, and the other
			// principals keep their stored numbers; see updateACL.
			updateACL(getACLTextField().getText(), getUserComboBox());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC17:  (NewACLButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.newAclForm()V)
	 */
	private void connEtoC17() {
		try {
			newAclForm();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC18:  (RemoveACLButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.removeACL(Ljava.lang.String;)V)
	 */
	private void connEtoC18() {
		try {
			// Removes the entry named in the text field, which differs from the list selection
			// once the field has been edited.
			removeACL(getACLTextField().getText());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC2:  (AddUserButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.updateUser(Ljava.lang.String;Ljava.lang.String;[C)Z)
	 * @return boolean
	 */
	private boolean connEtoC2() {
		boolean connEtoC2Result = false;
		try {
			// getPassword returns the field's characters as an array; an empty array reaches
			// updateUser as an empty String, which keeps the stored password.
			connEtoC2Result = updateUser(getUserTextField().getText(),
					getFullNameTextField().getText(), getPasswordTextField()
							.getPassword());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		return connEtoC2Result;
	}

	/**
	 * connEtoC3:  (RemoveUserButton.action.actionPerformed(java.awt.event.ActionEvent) --> UsersConfPane.removeUser(Ljava.lang.String;)Z)
	 * @return boolean
	 */
	private boolean connEtoC3() {
		boolean connEtoC3Result = false;
		try {
			// The name comes from the text field, not from the list selection; if removeUser
			// throws, the exception is printed here and false is returned.
			connEtoC3Result = removeUser(getUserTextField().getText());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		return connEtoC3Result;
	}

	/**
	 * connEtoC4:  (UsersList.list.valueChanged(javax.swing.event.ListSelectionEvent) --> UsersConfPane.setUserFormButtonsStatus()V)
	 * @param arg1 javax.swing.event.ListSelectionEvent
	 */
	private void connEtoC4(javax.swing.event.ListSelectionEvent arg1) {
		try {
			setUserFormButtonsStatus();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC5:  (UserTextField.key.keyTyped(java.awt.event.KeyEvent) --> UsersConfPane.setUserFormButtonsStatus()V)
	 */
	private void connEtoC5() {
		try {
			setUserFormButtonsStatus();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC6:  (FullNameTextField.key.keyTyped(java.awt.event.KeyEvent) --> UsersConfPane.setUserFormButtonsStatus()V)
	 */
	private void connEtoC6() {
		try {
			setUserFormButtonsStatus();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC7:  (PasswordTextField.key.keyTyped(java.awt.event.KeyEvent) --> UsersConfPane.setUserFormButtonsStatus()V)
	 */
	private void connEtoC7() {
		try {
			setUserFormButtonsStatus();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC8:  (ConfirmPasswordTextField.key.keyTyped(java.awt.event.KeyEvent) --> UsersConfPane.setUserFormButtonsStatus()V)
	 */
	private void connEtoC8() {
		try {
			setUserFormButtonsStatus();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connEtoC9:  (UsersList.list.valueChanged(javax.swing.event.ListSelectionEvent) --> UsersConfPane.fillUsersForm(Ljava.lang.String;Ljavax.swing.JTextField;Ljavax.swing.JTextField;)V)
	 * @param arg1 javax.swing.event.ListSelectionEvent
	 */
	private void connEtoC9(javax.swing.event.ListSelectionEvent arg1) {
		try {
			// A cleared selection yields null here; fillUsersForm clears the form before it looks
			// anything up.
			fillUsersForm((String) getUsersList().getSelectedValue(),
					getUserTextField(), getFullNameTextField());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP1SetTarget:  (UsersConfPane.UsersListModel <--> UsersList.model)
	 */
	private void connPtoP1SetTarget() {
		try {
			// Installs the DefaultListModel that refreshUsersList casts the list's model to, so
			// this must run before the first refresh.
			getUsersList().setModel(getUsersListModel());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP2SetTarget:  (UsersConfPane.GUsersListModel <--> GUsersList.model)
	 */
	private void connPtoP2SetTarget() {
		try {
			getGUsersList().setModel(getGUsersListModel());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP3SetTarget:  (UsersConfPane.GroupsListModel <--> GroupList.model)
	 */
	private void connPtoP3SetTarget() {
		try {
			getGroupList().setModel(getGroupsListModel());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP4SetTarget:  (UsersConfPane.AclListModel <--> ACLSList.model)
	 */
	private void connPtoP4SetTarget() {
		try {
			getACLSList().setModel(getAclListModel());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP5SetTarget:  (ACLSList.selectedValue <--> ACLTextField.text)
	 */
	private void connPtoP5SetTarget() {
		try {
			// A cleared selection passes null, which leaves the text field empty.
			getACLTextField().setText((String) getACLSList().getSelectedValue());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Clears all eight boxes, so that a later fill ticks only the boxes whose bits are present and
	 * every other box stays off.
	 */
	public void emptyPermissionsForm() {
		getAdminCheckBox().setSelected(false);
		getNoAdminCheckBox().setSelected(false);
		getCreateCheckBox().setSelected(false);
		getNoCreateCheckBox().setSelected(false);
		getDominoCheckBox().setSelected(false);
		getNoDominoCheckBox().setSelected(false);
		getConsoleCheckBox().setSelected(false);
		getNoConsoleCheckBox().setSelected(false);
	}

	/**
	 * Always empties the pane's own combo box, then adds to cb the first colon-separated field of
	 * each comma-separated entry. Example: the value u1:1,g1:65536 adds u1 and then g1. An ACL
	 * name with no entry leaves the box empty, and StringTokenizer skips empty fields between
	 * commas. An entry made only of colons has no token, so nextToken throws.
	 */
	public void fillACLForm(String acl, JComboBox cb) {
		getUserComboBox().removeAllItems();
		String value = (String) getAclConfig().getProperty(acl);
		if (value == null) {
			return;
		}
		StringTokenizer principals,pt;
		
		principals = new StringTokenizer(value, ",");
		while (principals.hasMoreTokens()) {
			pt = new StringTokenizer(principals.nextToken(), ":");
			cb.addItem(pt.nextToken());
		}
	}

	/**
	 * Each permission has a Yes bit and a No bit, and in every pair the No bit is the Yes bit
	 * shifted left by 16. A set No bit clears Yes and ticks No, so No wins when both bits are
	 * present. Example: 0x10041 ticks Create Partition Yes through 0x40; Admin Yes is ticked by
	 * the 0x1 test, then the 0x10000 test clears it and ticks Admin No.
	 */
	public void fillPermissionsForm(int permissions) {
		Permission p = new Permission();

		emptyPermissionsForm();
		if ((permissions & 0x1) != 0) {
			getAdminCheckBox().setSelected(true);
		}
		if ((permissions & 0x10000) != 0) {
			getAdminCheckBox().setSelected(false);
			getNoAdminCheckBox().setSelected(true);
		}
		if ((permissions & 0x40) != 0) {
			getCreateCheckBox().setSelected(true);
		}
		if ((permissions & 0x400000) != 0) {
			getCreateCheckBox().setSelected(false);
			getNoCreateCheckBox().setSelected(true);
		}
		if ((permissions & 0x400) != 0) {
			getDominoCheckBox().setSelected(true);
		}
		if ((permissions & 0x4000000) != 0) {
			getDominoCheckBox().setSelected(false);
			getNoDominoCheckBox().setSelected(true);
		}
		if ((permissions & 0x10) != 0) {
			getConsoleCheckBox().setSelected(true);
		}
		if ((permissions & 0x100000) != 0) {
			getConsoleCheckBox().setSelected(false);
			getNoConsoleCheckBox().setSelected(true);
		}
	}

	/**
	 * Scans the ACL's principal:number entries in order, applies only the first entry whose name
	 * equals principal, and returns. The form is cleared first, so a missing ACL, a missing
	 * principal, an entry without a number or a non-numeric number all end with every box
	 * unticked; the last two also print a message. Example: for the entry g1: 64 the number is
	 * trimmed and parsed as 64 (0x40), which ticks Create Partition Yes.
	 */
	public void fillPermissionsForm(String acl, String principal) {
		emptyPermissionsForm();
		String value = (String) getAclConfig().getProperty(acl);
		if (value == null) {
			return;
		}
		StringTokenizer principals,pt;
		
		principals = new StringTokenizer(value, ",");
		while (principals.hasMoreTokens()) {
			pt = new StringTokenizer(principals.nextToken(), ":");
			if (pt.nextToken().equals(principal)) {
				try {
					if (pt.hasMoreTokens())
						fillPermissionsForm(Integer.parseInt(pt.nextToken()
								.trim()));
					else
						System.out
								.println("Invalid permissions entry for acl:"
										+ acl + "  and principal: "
										+ principal);
				} catch (NumberFormatException e) {
					System.out.println("Invalid permissions entry for acl:"
							+ acl + "  and principal: " + principal);
				}
				return;
			}
		}
	}

	/**
	 * Clears the form, then fills it only when selected_user has an entry. The stored value is
	 * split on commas: the first field is the encrypted password, which is never shown, and the
	 * second field, trimmed, is the full name. With a single field the full name stays blank, and
	 * a full name that contains a comma shows only the part before it. The password fields stay
	 * empty, so a later update keeps the stored password.
	 */
	public void fillUsersForm(String selected_user, JTextField username,
			JTextField fullname) {
		newUsersForm();
		String u = (String) getUsersConfig().getProperty(selected_user);
		if (u == null)
			return;
		username.setText(selected_user);
		StringTokenizer st = new StringTokenizer(u, ",");
		if (st.countTokens() > 1) {
			st.nextToken();
			fullname.setText(st.nextToken().trim());
		}
	}

	/**
	 * Returns the shared object itself, so callers that write to it change what the next
	 * refreshAclList shows.
	 */
	protected Properties getAclConfig() {
		return aclConfig;
	}
	/**
	 * Return the ACLConfigPanel property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getACLConfigPanel() {
		// The field is assigned before the nested getACLConfigPanel calls, so those calls return
		// the panel under construction instead of creating another one. If any step throws, the
		// exception is printed and the partly filled panel is still returned.
		if (ivjACLConfigPanel == null) {
			try {
				ivjACLConfigPanel = new JPanel();
				ivjACLConfigPanel.setName("ACLConfigPanel");
				// With no layout manager, each child is placed only by the bounds set in its own
				// getter, so a child whose bounds are changed can overlap its neighbours.
				ivjACLConfigPanel.setLayout(null);
				ivjACLConfigPanel.setBackground(java.awt.Color.white);
				getACLConfigPanel().add(getJScrollPane2(),
						getJScrollPane2().getName());
				getACLConfigPanel().add(getACLTextField(),
						getACLTextField().getName());
				getACLConfigPanel()
						.add(getJPanel2(), getJPanel2().getName());
				getACLConfigPanel().add(getUserComboBox(),
						getUserComboBox().getName());
				getACLConfigPanel().add(getAddGroupButton(),
						getAddGroupButton().getName());
				getACLConfigPanel().add(getJLabel9(), getJLabel9().getName());
				getACLConfigPanel().add(getJLabel10(),
						getJLabel10().getName());
				getACLConfigPanel()
						.add(getJPanel3(), getJPanel3().getName());
				getACLConfigPanel().add(getRemoveGroupButton(),
						getRemoveGroupButton().getName());

			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjACLConfigPanel;
	}
	/**
	 * Return the AclListModel property value.
	 * @return javax.swing.DefaultListModel
	 */
	private javax.swing.DefaultListModel getAclListModel() {
		if (ivjAclListModel == null) {
			try {
				ivjAclListModel = new javax.swing.DefaultListModel();
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAclListModel;
	}
	/**
	 * Return the ACLSList property value.
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getACLSList() {
		if (ivjACLSList == null) {
			try {
				ivjACLSList = new javax.swing.JList();
				ivjACLSList.setName("ACLSList");
				ivjACLSList.setBounds(-10, 28, 170, 92);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjACLSList;
	}
	/**
	 * Return the ACLTextField property value.
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getACLTextField() {
		if (ivjACLTextField == null) {
			try {
				ivjACLTextField = new javax.swing.JTextField();
				ivjACLTextField.setName("ACLTextField");
				ivjACLTextField.setBounds(207, 45, 184, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjACLTextField;
	}
	/**
	 * Return the AddGroupButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getAddGroupButton() {
		if (ivjAddGroupButton == null) {
			try {
				ivjAddGroupButton = new javax.swing.JButton();
				ivjAddGroupButton.setName("AddGroupButton");
				ivjAddGroupButton.setText("Add");
				ivjAddGroupButton.setBackground(java.awt.Color.white);
				ivjAddGroupButton.setBounds(400, 86, 80, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAddGroupButton;
	}
	/**
	 * Return the AddUserButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getAddUserButton() {
		if (ivjAddUserButton == null) {
			try {
				ivjAddUserButton = new javax.swing.JButton();
				ivjAddUserButton.setName("AddUserButton");
				ivjAddUserButton.setText("Update");
				ivjAddUserButton.setBackground(java.awt.Color.white);
				ivjAddUserButton.setBounds(18, 262, 85, 25);
				// Starts disabled; setUserFormButtonsStatus enables it once isUserFormOK accepts
				// the form.
				ivjAddUserButton.setEnabled(false);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAddUserButton;
	}

	/**
	 * Return the AdminCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getAdminCheckBox() {
		if (ivjAdminCheckBox == null) {
			try {
				ivjAdminCheckBox = new javax.swing.JCheckBox();
				ivjAdminCheckBox.setName("AdminCheckBox");
				ivjAdminCheckBox.setText("Yes");
				ivjAdminCheckBox.setBackground(java.awt.Color.white);
				ivjAdminCheckBox.setBounds(201, 19, 68, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjAdminCheckBox;
	}

	/**
	 * Return the ConfirmPasswordTextField property value.
	 * @return javax.swing.JPasswordField
	 */
	private javax.swing.JPasswordField getConfirmPasswordTextField() {
		if (ivjConfirmPasswordTextField == null) {
			try {
				ivjConfirmPasswordTextField = new javax.swing.JPasswordField();
				ivjConfirmPasswordTextField.setName("ConfirmPasswordTextField");
				ivjConfirmPasswordTextField.setBounds(127, 189, 194, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjConfirmPasswordTextField;
	}
	/**
	 * Return the ConsoleCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getConsoleCheckBox() {
		if (ivjConsoleCheckBox == null) {
			try {
				ivjConsoleCheckBox = new javax.swing.JCheckBox();
				ivjConsoleCheckBox.setName("ConsoleCheckBox");
				ivjConsoleCheckBox.setText("Yes");
				ivjConsoleCheckBox.setBackground(java.awt.Color.white);
				ivjConsoleCheckBox.setBounds(201, 142, 68, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjConsoleCheckBox;
	}

	/**
	 * Return the CreateCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getCreateCheckBox() {
		if (ivjCreateCheckBox == null) {
			try {
				ivjCreateCheckBox = new javax.swing.JCheckBox();
				ivjCreateCheckBox.setName("CreateCheckBox");
				ivjCreateCheckBox.setText("Yes");
				ivjCreateCheckBox.setBackground(java.awt.Color.white);
				ivjCreateCheckBox.setBounds(201, 60, 68, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjCreateCheckBox;
	}

	/**
	 * Return the DominoCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getDominoCheckBox() {
		if (ivjDominoCheckBox == null) {
			try {
				ivjDominoCheckBox = new javax.swing.JCheckBox();
				ivjDominoCheckBox.setName("DominoCheckBox");
				ivjDominoCheckBox.setText("Yes");
				ivjDominoCheckBox.setBackground(java.awt.Color.white);
				ivjDominoCheckBox.setBounds(201, 101, 68, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjDominoCheckBox;
	}

	/**
	 * Return the FullNameTextField property value.
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getFullNameTextField() {
		if (ivjFullNameTextField == null) {
			try {
				ivjFullNameTextField = new javax.swing.JTextField();
				ivjFullNameTextField.setName("FullNameTextField");
				ivjFullNameTextField.setBounds(127, 106, 194, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjFullNameTextField;
	}

	/**
	 * Return the GAddMemberButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getGAddMemberButton() {
		if (ivjGAddMemberButton == null) {
			try {
				ivjGAddMemberButton = new javax.swing.JButton();
				ivjGAddMemberButton.setName("GAddMemberButton");
				ivjGAddMemberButton.setText("    <- Add Member    ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGAddMemberButton;
	}
	/**
	 * Return the GMembersList property value.
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getGMembersList() {
		if (ivjGMembersList == null) {
			try {
				ivjGMembersList = new javax.swing.JList();
				ivjGMembersList.setName("GMembersList");
				ivjGMembersList.setBounds(0, 26, 160, 94);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGMembersList;
	}

	/**
	 * Return the GNewButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getGNewButton() {
		if (ivjGNewButton == null) {
			try {
				ivjGNewButton = new javax.swing.JButton();
				ivjGNewButton.setName("GNewButton");
				ivjGNewButton.setText("    New Group   ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGNewButton;
	}

	/**
	 * Return the GRemoveGroupButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getGRemoveGroupButton() {
		if (ivjGRemoveGroupButton == null) {
			try {
				ivjGRemoveGroupButton = new javax.swing.JButton();
				ivjGRemoveGroupButton.setName("GRemoveGroupButton");
				ivjGRemoveGroupButton.setText("Remove Group");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGRemoveGroupButton;
	}

	/**
	 * Return the GRemoveMember property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getGRemoveMember() {
		if (ivjGRemoveMember == null) {
			try {
				ivjGRemoveMember = new javax.swing.JButton();
				ivjGRemoveMember.setName("GRemoveMember");
				ivjGRemoveMember.setText("Remove Member ->");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGRemoveMember;
	}

	/**
	 * Read only by the two addUserGroup methods; nothing here writes to the group configuration.
	 */
	protected Properties getGroupConfig() {
		return groupConfig;
	}
	/**
	 * Return the GroupList property value.
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getGroupList() {
		if (ivjGroupList == null) {
			try {
				ivjGroupList = new javax.swing.JList();
				ivjGroupList.setName("GroupList");
				ivjGroupList.setBounds(0, 0, 160, 120);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGroupList;
	}

	/**
	 * Return the GroupsConfigPanel property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getGroupsConfigPanel() {
		// Lays the tab out in three columns. Column 0 holds the members list in row 1 and, below
		// the Groups label, the group list spanning rows 3 and 4. Column 1 holds the member-button
		// panel in row 1 and the group buttons in rows 2 to 4. Column 2 holds the users list
		// spanning rows 1 to 4.
		if (ivjGroupsConfigPanel == null) {
			try {
				ivjGroupsConfigPanel = new javax.swing.JPanel();
				ivjGroupsConfigPanel.setName("GroupsConfigPanel");
				ivjGroupsConfigPanel
						.setLayout(new java.awt.GridBagLayout());
				ivjGroupsConfigPanel.setBackground(java.awt.Color.white);
				java.awt.GridBagConstraints constraintsJScrollPane3 = new java.awt.GridBagConstraints();
				constraintsJScrollPane3.gridx = 0;
				constraintsJScrollPane3.gridy = 1;
				// The lists and the member-button panel fill their cells and take the spare space
				// through weight 1; buttons and labels keep their preferred size inside 4-pixel
				// insets.
				constraintsJScrollPane3.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane3.weightx = 1.0;
				constraintsJScrollPane3.weighty = 1.0;
				constraintsJScrollPane3.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJScrollPane3(),
						constraintsJScrollPane3);

				java.awt.GridBagConstraints constraintsGNewButton = new java.awt.GridBagConstraints();
				constraintsGNewButton.gridx = 1;
				constraintsGNewButton.gridy = 2;
				constraintsGNewButton.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getGNewButton(),
						constraintsGNewButton);

				java.awt.GridBagConstraints constraintsJScrollPane5 = new java.awt.GridBagConstraints();
				constraintsJScrollPane5.gridx = 2;
				constraintsJScrollPane5.gridy = 1;
				constraintsJScrollPane5.gridheight = 4;
				constraintsJScrollPane5.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane5.weightx = 1.0;
				constraintsJScrollPane5.weighty = 1.0;
				constraintsJScrollPane5.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJScrollPane5(),
						constraintsJScrollPane5);

				java.awt.GridBagConstraints constraintsJPanel4 = new java.awt.GridBagConstraints();
				constraintsJPanel4.gridx = 1;
				constraintsJPanel4.gridy = 1;
				constraintsJPanel4.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJPanel4.weightx = 1.0;
				constraintsJPanel4.weighty = 1.0;
				constraintsJPanel4.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJPanel4(), constraintsJPanel4);

				java.awt.GridBagConstraints constraintsGRemoveGroupButton = new java.awt.GridBagConstraints();
				constraintsGRemoveGroupButton.gridx = 1;
				constraintsGRemoveGroupButton.gridy = 3;
				constraintsGRemoveGroupButton.insets = new java.awt.Insets(4,
						4, 4, 4);
				getGroupsConfigPanel().add(getGRemoveGroupButton(),
						constraintsGRemoveGroupButton);

				java.awt.GridBagConstraints constraintsJLabel11 = new java.awt.GridBagConstraints();
				constraintsJLabel11.gridx = 0;
				constraintsJLabel11.gridy = 2;
				constraintsJLabel11.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJLabel11(), constraintsJLabel11);

				java.awt.GridBagConstraints constraintsJLabel13 = new java.awt.GridBagConstraints();
				constraintsJLabel13.gridx = 2;
				constraintsJLabel13.gridy = 3;
				constraintsJLabel13.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJLabel13(), constraintsJLabel13);

				java.awt.GridBagConstraints constraintsGUpdateButton = new java.awt.GridBagConstraints();
				constraintsGUpdateButton.gridx = 1;
				constraintsGUpdateButton.gridy = 4;
				constraintsGUpdateButton.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getGUpdateButton(),
						constraintsGUpdateButton);

				java.awt.GridBagConstraints constraintsJScrollPane4 = new java.awt.GridBagConstraints();
				constraintsJScrollPane4.gridx = 0;
				constraintsJScrollPane4.gridy = 3;
				constraintsJScrollPane4.gridheight = 2;
				constraintsJScrollPane4.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane4.weightx = 1.0;
				constraintsJScrollPane4.weighty = 1.0;
				constraintsJScrollPane4.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJScrollPane4(),
						constraintsJScrollPane4);

				java.awt.GridBagConstraints constraintsJLabel12 = new java.awt.GridBagConstraints();
				constraintsJLabel12.gridx = 0;
				constraintsJLabel12.gridy = 0;
				constraintsJLabel12.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJLabel12(), constraintsJLabel12);

				java.awt.GridBagConstraints constraintsJLabel14 = new java.awt.GridBagConstraints();
				constraintsJLabel14.gridx = 2;
				constraintsJLabel14.gridy = 0;
				constraintsJLabel14.insets = new java.awt.Insets(4, 4, 4, 4);
				getGroupsConfigPanel().add(getJLabel14(), constraintsJLabel14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGroupsConfigPanel;
	}

	/**
	 * Return the GroupsListModel property value.
	 * @return javax.swing.DefaultListModel
	 */
	private javax.swing.DefaultListModel getGroupsListModel() {
		if (ivjGroupsListModel == null) {
			try {
				ivjGroupsListModel = new javax.swing.DefaultListModel();
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGroupsListModel;
	}
	/**
	 * Return the GUpdateButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getGUpdateButton() {
		if (ivjGUpdateButton == null) {
			try {
				ivjGUpdateButton = new javax.swing.JButton();
				ivjGUpdateButton.setName("GUpdateButton");
				ivjGUpdateButton.setText("        Update       ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGUpdateButton;
	}
	/**
	 * Return the GUsersList property value.
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getGUsersList() {
		if (ivjGUsersList == null) {
			try {
				ivjGUsersList = new javax.swing.JList();
				ivjGUsersList.setName("GUsersList");
				ivjGUsersList.setBounds(-1, 4, 161, 267);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGUsersList;
	}

	/**
	 * Return the GUsersListModel property value.
	 * @return javax.swing.DefaultListModel
	 */
	private javax.swing.DefaultListModel getGUsersListModel() {
		if (ivjGUsersListModel == null) {
			try {
				ivjGUsersListModel = new javax.swing.DefaultListModel();
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGUsersListModel;
	}

	/**
	 * Return the JLabel1 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel1() {
		if (ivjJLabel1 == null) {
			try {
				ivjJLabel1 = new javax.swing.JLabel();
				ivjJLabel1.setName("JLabel1");
				ivjJLabel1.setText("User name");
				ivjJLabel1.setBounds(6, 74, 115, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel1;
	}
	/**
	 * Return the JLabel10 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel10() {
		if (ivjJLabel10 == null) {
			try {
				ivjJLabel10 = new javax.swing.JLabel();
				ivjJLabel10.setName("JLabel10");
				ivjJLabel10.setText("User/Group");
				ivjJLabel10.setBounds(207, 73, 187, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel10;
	}

	/**
	 * Return the JLabel11 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel11() {
		if (ivjJLabel11 == null) {
			try {
				ivjJLabel11 = new javax.swing.JLabel();
				ivjJLabel11.setName("JLabel11");
				ivjJLabel11.setText("Groups");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel11;
	}

	/**
	 * Return the JLabel12 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel12() {
		if (ivjJLabel12 == null) {
			try {
				ivjJLabel12 = new javax.swing.JLabel();
				ivjJLabel12.setName("JLabel12");
				ivjJLabel12.setText("Members");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel12;
	}

	/**
	 * Return the JLabel13 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel13() {
		if (ivjJLabel13 == null) {
			try {
				ivjJLabel13 = new javax.swing.JLabel();
				ivjJLabel13.setName("JLabel13");
				ivjJLabel13.setText("                          ");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel13;
	}

	/**
	 * Return the JLabel14 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel14() {
		if (ivjJLabel14 == null) {
			try {
				ivjJLabel14 = new javax.swing.JLabel();
				ivjJLabel14.setName("JLabel14");
				ivjJLabel14.setText("Users");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel14;
	}

	/**
	 * Return the JLabel2 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel2() {
		if (ivjJLabel2 == null) {
			try {
				ivjJLabel2 = new javax.swing.JLabel();
				ivjJLabel2.setName("JLabel2");
				ivjJLabel2.setText("Full Name");
				ivjJLabel2.setBounds(6, 109, 115, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel2;
	}
	/**
	 * Return the JLabel3 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel3() {
		if (ivjJLabel3 == null) {
			try {
				ivjJLabel3 = new javax.swing.JLabel();
				ivjJLabel3.setName("JLabel3");
				ivjJLabel3.setText("Password");
				ivjJLabel3.setBounds(6, 156, 115, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel3;
	}
	/**
	 * Return the JLabel4 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel4() {
		if (ivjJLabel4 == null) {
			try {
				ivjJLabel4 = new javax.swing.JLabel();
				ivjJLabel4.setName("JLabel4");
				ivjJLabel4.setText("Confirm password");
				ivjJLabel4.setBounds(6, 192, 115, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel4;
	}
	/**
	 * Return the JLabel5 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel5() {
		if (ivjJLabel5 == null) {
			try {
				ivjJLabel5 = new javax.swing.JLabel();
				ivjJLabel5.setName("JLabel5");
				ivjJLabel5.setText("Admin");
				ivjJLabel5.setBounds(17, 24, 96, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel5;
	}

	/**
	 * Return the JLabel6 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel6() {
		if (ivjJLabel6 == null) {
			try {
				ivjJLabel6 = new javax.swing.JLabel();
				ivjJLabel6.setName("JLabel6");
				ivjJLabel6.setText("Start/Stop Domino");
				ivjJLabel6.setBounds(17, 100, 173, 18);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel6;
	}

	/**
	 * Return the JLabel7 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel7() {
		if (ivjJLabel7 == null) {
			try {
				ivjJLabel7 = new javax.swing.JLabel();
				ivjJLabel7.setName("JLabel7");
				ivjJLabel7.setText("Console");
				ivjJLabel7.setBounds(17, 142, 81, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel7;
	}

	/**
	 * Return the JLabel8 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel8() {
		if (ivjJLabel8 == null) {
			try {
				ivjJLabel8 = new javax.swing.JLabel();
				ivjJLabel8.setName("JLabel8");
				ivjJLabel8.setText("Create Partition");
				ivjJLabel8.setBounds(17, 62, 99, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel8;
	}
	/**
	 * Return the JLabel9 property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getJLabel9() {
		if (ivjJLabel9 == null) {
			try {
				ivjJLabel9 = new javax.swing.JLabel();
				ivjJLabel9.setName("JLabel9");
				ivjJLabel9.setText("Server");
				ivjJLabel9.setBounds(207, 31, 138, 14);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabel9;
	}
	/**
	 * Return the JPanel1 property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new javax.swing.JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(null);
				ivjJPanel1.setBackground(java.awt.Color.white);
				ivjJPanel1.setBounds(231, 28, 329, 304);
				getJPanel1().add(getJLabel1(), getJLabel1().getName());
				getJPanel1().add(getUserTextField(),
						getUserTextField().getName());
				getJPanel1().add(getJLabel2(), getJLabel2().getName());
				getJPanel1().add(getFullNameTextField(),
						getFullNameTextField().getName());
				getJPanel1().add(getJLabel3(), getJLabel3().getName());
				getJPanel1().add(getPasswordTextField(),
						getPasswordTextField().getName());
				getJPanel1().add(getJLabel4(), getJLabel4().getName());
				getJPanel1().add(getConfirmPasswordTextField(),
						getConfirmPasswordTextField().getName());
				getJPanel1().add(getAddUserButton(),
						getAddUserButton().getName());
				getJPanel1().add(getNewButton(), getNewButton().getName());
				getJPanel1().add(getRemoveUserButton(),
						getRemoveUserButton().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}
	/**
	 * Return the JPanel2 property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel2() {
		if (ivjJPanel2 == null) {
			try {
				ivjJPanel2 = new javax.swing.JPanel();
				ivjJPanel2.setName("JPanel2");
				ivjJPanel2.setBorder(new javax.swing.border.EtchedBorder());
				ivjJPanel2.setLayout(null);
				ivjJPanel2.setBackground(java.awt.Color.white);
				ivjJPanel2.setBounds(207, 123, 360, 183);
				getJPanel2()
						.add(getAdminCheckBox(), getAdminCheckBox().getName());
				getJPanel2().add(getJLabel5(), getJLabel5().getName());
				getJPanel2().add(getNoAdminCheckBox(),
						getNoAdminCheckBox().getName());
				getJPanel2().add(getJLabel6(), getJLabel6().getName());
				getJPanel2().add(getJLabel7(), getJLabel7().getName());
				getJPanel2().add(getJLabel8(), getJLabel8().getName());
				getJPanel2().add(getDominoCheckBox(),
						getDominoCheckBox().getName());
				getJPanel2().add(getConsoleCheckBox(),
						getConsoleCheckBox().getName());
				getJPanel2().add(getCreateCheckBox(),
						getCreateCheckBox().getName());
				getJPanel2().add(getNoDominoCheckBox(),
						getNoDominoCheckBox().getName());
				getJPanel2().add(getNoConsoleCheckBox(),
						getNoConsoleCheckBox().getName());
				getJPanel2().add(getNoCreateCheckBox(),
						getNoCreateCheckBox().getName());

			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel2;
	}
	/**
	 * Return the JPanel3 property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel3() {
		if (ivjJPanel3 == null) {
			try {
				ivjJPanel3 = new javax.swing.JPanel();
				ivjJPanel3.setName("JPanel3");
				ivjJPanel3.setLayout(null);
				ivjJPanel3.setBackground(java.awt.Color.white);
				ivjJPanel3.setBounds(208, 316, 359, 44);
				getJPanel3().add(getNewACLButton(), getNewACLButton().getName());
				getJPanel3().add(getUpdateACLButton(),
						getUpdateACLButton().getName());
				getJPanel3().add(getRemoveACLButton(),
						getRemoveACLButton().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel3;
	}
	
	/**
	 * Return the JPanel4 property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel4() {
		if (ivjJPanel4 == null) {
			try {
				ivjJPanel4 = new javax.swing.JPanel();
				ivjJPanel4.setName("JPanel4");
				// Stacks the Add Member button in row 0 above the Remove Member button in row 1,
				// in a single column.
				ivjJPanel4.setLayout(new java.awt.GridBagLayout());
				ivjJPanel4.setBackground(java.awt.Color.white);

				java.awt.GridBagConstraints constraintsGRemoveMember = new java.awt.GridBagConstraints();
				constraintsGRemoveMember.gridx = 0;
				constraintsGRemoveMember.gridy = 1;
				constraintsGRemoveMember.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanel4().add(getGRemoveMember(), constraintsGRemoveMember);

				java.awt.GridBagConstraints constraintsGAddMemberButton = new java.awt.GridBagConstraints();
				constraintsGAddMemberButton.gridx = 0;
				constraintsGAddMemberButton.gridy = 0;
				constraintsGAddMemberButton.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanel4().add(getGAddMemberButton(), constraintsGAddMemberButton);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel4;
	}

	/**
	 * Return the JScrollPane1 property value.
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new javax.swing.JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				ivjJScrollPane1.setBounds(21, 27, 199, 306);
				getJScrollPane1().setViewportView(getUsersList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}
	/**
	 * Return the JScrollPane2 property value.
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane2() {
		if (ivjJScrollPane2 == null) {
			try {
				ivjJScrollPane2 = new javax.swing.JScrollPane();
				ivjJScrollPane2.setName("JScrollPane2");
				ivjJScrollPane2.setBounds(8, 28, 171, 331);
				getJScrollPane2().setViewportView(getACLSList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane2;
	}

	/**
	 * Return the JScrollPane3 property value.
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane3() {
		if (ivjJScrollPane3 == null) {
			try {
				ivjJScrollPane3 = new javax.swing.JScrollPane();
				ivjJScrollPane3.setName("JScrollPane3");
				getJScrollPane3().setViewportView(getGMembersList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane3;
	}

	/**
	 * Return the JScrollPane4 property value.
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane4() {
		if (ivjJScrollPane4 == null) {
			try {
				ivjJScrollPane4 = new javax.swing.JScrollPane();
				ivjJScrollPane4.setName("JScrollPane4");
				getJScrollPane4().setViewportView(getGroupList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane4;
	}

	/**
	 * Return the JScrollPane5 property value.
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane5() {
		if (ivjJScrollPane5 == null) {
			try {
				ivjJScrollPane5 = new javax.swing.JScrollPane();
				ivjJScrollPane5.setName("JScrollPane5");
				getJScrollPane5().setViewportView(getGUsersList());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane5;
	}
	/**
	 * Return the NewACLButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getNewACLButton() {
		if (ivjNewACLButton == null) {
			try {
				ivjNewACLButton = new javax.swing.JButton();
				ivjNewACLButton.setName("NewACLButton");
				ivjNewACLButton.setText("New");
				ivjNewACLButton.setBackground(java.awt.Color.white);
				ivjNewACLButton.setBounds(26, 11, 85, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNewACLButton;
	}

	/**
	 * Return the NewButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getNewButton() {
		if (ivjNewButton == null) {
			try {
				ivjNewButton = new javax.swing.JButton();
				ivjNewButton.setName("NewButton");
				ivjNewButton.setText("New");
				ivjNewButton.setBackground(java.awt.Color.white);
				ivjNewButton.setBounds(121, 262, 85, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNewButton;
	}

	/**
	 * Return the NoAdminCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getNoAdminCheckBox() {
		if (ivjNoAdminCheckBox == null) {
			try {
				ivjNoAdminCheckBox = new javax.swing.JCheckBox();
				ivjNoAdminCheckBox.setName("NoAdminCheckBox");
				ivjNoAdminCheckBox.setText("No");
				ivjNoAdminCheckBox.setBackground(java.awt.Color.white);
				ivjNoAdminCheckBox.setBounds(279, 19, 48, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNoAdminCheckBox;
	}

	/**
	 * Return the NoConsoleCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getNoConsoleCheckBox() {
		if (ivjNoConsoleCheckBox == null) {
			try {
				ivjNoConsoleCheckBox = new javax.swing.JCheckBox();
				ivjNoConsoleCheckBox.setName("NoConsoleCheckBox");
				ivjNoConsoleCheckBox.setText("No");
				ivjNoConsoleCheckBox.setBackground(java.awt.Color.white);
				ivjNoConsoleCheckBox.setBounds(279, 142, 48, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNoConsoleCheckBox;
	}

	/**
	 * Return the NoCreateCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getNoCreateCheckBox() {
		if (ivjNoCreateCheckBox == null) {
			try {
				ivjNoCreateCheckBox = new javax.swing.JCheckBox();
				ivjNoCreateCheckBox.setName("NoCreateCheckBox");
				ivjNoCreateCheckBox.setText("No");
				ivjNoCreateCheckBox.setBackground(java.awt.Color.white);
				ivjNoCreateCheckBox.setBounds(279, 60, 48, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNoCreateCheckBox;
	}

	/**
	 * Return the NoDominoCheckBox property value.
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getNoDominoCheckBox() {
		if (ivjNoDominoCheckBox == null) {
			try {
				ivjNoDominoCheckBox = new javax.swing.JCheckBox();
				ivjNoDominoCheckBox.setName("NoDominoCheckBox");
				ivjNoDominoCheckBox.setText("No");
				ivjNoDominoCheckBox.setBackground(java.awt.Color.white);
				ivjNoDominoCheckBox.setBounds(279, 101, 48, 22);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNoDominoCheckBox;
	}

	/**
	 * Return the PasswordTextField property value.
	 * @return javax.swing.JPasswordField
	 */
	private javax.swing.JPasswordField getPasswordTextField() {
		if (ivjPasswordTextField == null) {
			try {
				ivjPasswordTextField = new javax.swing.JPasswordField();
				ivjPasswordTextField.setName("PasswordTextField");
				ivjPasswordTextField.setBounds(127, 153, 194, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPasswordTextField;
	}

	/**
	 * Builds the number from the check boxes by OR-ing in the bit of each ticked box. Ticking both
	 * Yes and No sets both bits, and fillPermissionsForm later shows such a value as No. Example:
	 * Admin Yes and Create Partition No give 0x1 | 0x400000 = 4194305, which is printed here and
	 * then stored in decimal by updateACL.
	 */
	public int getPermissions() {
		Permission p = new Permission();
		int permissions = 0;

		if (getAdminCheckBox().isSelected()) {
			permissions |= 0x1;
		}
		if (getNoAdminCheckBox().isSelected()) {
			permissions |= 0x10000;
		}
		if (getCreateCheckBox().isSelected()) {
			permissions |= 0x40;
		}
		if (getNoCreateCheckBox().isSelected()) {
			permissions |= 0x400000;
		}
		if (getDominoCheckBox().isSelected()) {
			permissions |= 0x400;
		}
		if (getNoDominoCheckBox().isSelected()) {
			permissions |= 0x4000000;
		}
		if (getConsoleCheckBox().isSelected()) {
			permissions |= 0x10;
		}
		if (getNoConsoleCheckBox().isSelected()) {
			permissions |= 0x100000;
		}
		System.out.println("Permissions set to: " + permissions);
		return permissions;
	}

	/**
	 * Returns the number of the first entry that names principal. It returns 0 when the ACL or the
	 * principal is missing, or when the number is absent or not a decimal int; because 0 ticks no
	 * box, updateACL writes such an unreadable entry back as 0.
	 */
	public int getPermissions(String acl, String principal) {
		StringTokenizer principals,pt;
		
		String value = (String) getAclConfig().getProperty(acl);
		if (value == null) {
			return 0;
		}
		principals = new StringTokenizer(value, ",");
		while (principals.hasMoreTokens()) {
			pt = new StringTokenizer(principals.nextToken(), ":");
			String t = pt.nextToken();
			if (t.equals(principal)) {
				try {
					if (pt.hasMoreTokens()) {
						return Integer.parseInt(pt.nextToken().trim());
					} else
						System.out
								.println("Invalid permissions entry for acl:"
										+ acl + "  and principal: "
										+ principal);
				} catch (NumberFormatException e) {
					System.out.println("Invalid permissions entry for acl:"
							+ acl + "  and principal: " + principal);
				}
				return 0;
			}
		}
		return 0;
	}
	/**
	 * Return the RemoveACLButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getRemoveACLButton() {
		if (ivjRemoveACLButton == null) {
			try {
				ivjRemoveACLButton = new javax.swing.JButton();
				ivjRemoveACLButton.setName("RemoveACLButton");
				ivjRemoveACLButton.setText("Remove");
				ivjRemoveACLButton.setBackground(java.awt.Color.white);
				ivjRemoveACLButton.setBounds(248, 11, 85, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRemoveACLButton;
	}
	/**
	 * Return the RemoveGroupButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getRemoveGroupButton() {
		if (ivjRemoveGroupButton == null) {
			try {
				ivjRemoveGroupButton = new javax.swing.JButton();
				ivjRemoveGroupButton.setName("RemoveGroupButton");
				ivjRemoveGroupButton.setText("Remove");
				ivjRemoveGroupButton.setBackground(java.awt.Color.white);
				ivjRemoveGroupButton.setBounds(486, 86, 80, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRemoveGroupButton;
	}
	/**
	 * Return the RemoveUserButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getRemoveUserButton() {
		if (ivjRemoveUserButton == null) {
			try {
				ivjRemoveUserButton = new javax.swing.JButton();
				ivjRemoveUserButton.setName("RemoveUserButton");
				ivjRemoveUserButton.setText("Remove");
				ivjRemoveUserButton.setBackground(java.awt.Color.white);
				ivjRemoveUserButton.setBounds(224, 262, 85, 25);
				// Starts disabled; setUserFormButtonsStatus enables it as soon as a non-blank user
				// name is present.
				ivjRemoveUserButton.setEnabled(false);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjRemoveUserButton;
	}
	/**
	 * Return the UpdateACLButton property value.
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getUpdateACLButton() {
		if (ivjUpdateACLButton == null) {
			try {
				ivjUpdateACLButton = new javax.swing.JButton();
				ivjUpdateACLButton.setName("UpdateACLButton");
				ivjUpdateACLButton.setText("Update");
				ivjUpdateACLButton.setBackground(java.awt.Color.white);
				ivjUpdateACLButton.setBounds(137, 11, 85, 25);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUpdateACLButton;
	}
	/**
	 * Return the UserComboBox property value.
	 * @return javax.swing.JComboBox
	 */
	private javax.swing.JComboBox getUserComboBox() {
		if (ivjUserComboBox == null) {
			try {
				ivjUserComboBox = new javax.swing.JComboBox();
				ivjUserComboBox.setName("UserComboBox");
				ivjUserComboBox.setBackground(java.awt.Color.white);
				ivjUserComboBox.setBounds(207, 87, 184, 23);

			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUserComboBox;
	}
	/**
	 * Return the UserConfigPane property value.
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getUserConfigPane() {
		// Puts the users list on the left and the form panel JPanel1 beside it, both at fixed
		// bounds.
		if (ivjUserConfigPane == null) {
			try {
				ivjUserConfigPane = new javax.swing.JPanel();
				ivjUserConfigPane.setName("UserConfigPane");
				ivjUserConfigPane.setLayout(null);
				ivjUserConfigPane.setBackground(java.awt.Color.white);
				getUserConfigPane().add(getJScrollPane1(),
						getJScrollPane1().getName());
				getUserConfigPane()
						.add(getJPanel1(), getJPanel1().getName());

			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUserConfigPane;
	}

	protected Properties getUsersConfig() {
		return usersConfig;
	}
	/**
	 * Return the UsersDialog property value.
	 * @return com.Elbero.util.PropertiesDialog
	 */
	private PropertiesDialog getUsersDialog() {
		// Created and cached on the first call; initConnections registers the handler on this
		// instance, and connEtoC10 and connEtoC11 fetch it through this getter on each event.
		if (ivjUsersDialog == null) {
			try {
				ivjUsersDialog = new PropertiesDialog();
				ivjUsersDialog.setName("UsersDialog");
				ivjUsersDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				ivjUsersDialog.setTitle("Select Members");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUsersDialog;
	}

	/**
	 * Return the UsersList property value.
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getUsersList() {
		if (ivjUsersList == null) {
			try {
				ivjUsersList = new javax.swing.JList();
				ivjUsersList.setName("UsersList");
				ivjUsersList.setBounds(0, 0, 160, 120);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUsersList;
	}

	/**
	 * Return the UsersListModel property value.
	 * @return javax.swing.DefaultListModel
	 */
	private javax.swing.DefaultListModel getUsersListModel() {
		if (ivjUsersListModel == null) {
			try {
				ivjUsersListModel = new javax.swing.DefaultListModel();
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUsersListModel;
	}

	/**
	 * Return the UserTextField property value.
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getUserTextField() {
		if (ivjUserTextField == null) {
			try {
				ivjUserTextField = new javax.swing.JTextField();
				ivjUserTextField.setName("UserTextField");
				ivjUserTextField.setBounds(127, 71, 194, 20);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjUserTextField;
	}

	/**
	 * Prints an uncaught exception to standard output.
	 * @param exception java.lang.Throwable
	 */
	private void handleException(java.lang.Throwable exception) {
		// Output goes to standard output, not standard error, and nothing is rethrown, so every
		// caller carries on after the failure.
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}
	/**
	 * Initializes connections
	 */
	private void initConnections() throws java.lang.Exception {
		// All registrations use the same handler object, so the order of these calls does not
		// affect dispatch, which is decided by source.
		getNewButton().addActionListener(ivjEventHandler);
		getAddUserButton().addActionListener(ivjEventHandler);
		getRemoveUserButton().addActionListener(ivjEventHandler);
		getUsersList().addListSelectionListener(ivjEventHandler);
		getUserTextField().addKeyListener(ivjEventHandler);
		getFullNameTextField().addKeyListener(ivjEventHandler);
		getPasswordTextField().addKeyListener(ivjEventHandler);
		getConfirmPasswordTextField().addKeyListener(ivjEventHandler);
		getAddGroupButton().addActionListener(ivjEventHandler);
		getUsersDialog().addPropertiesDialogListener(ivjEventHandler);
		getRemoveGroupButton().addActionListener(ivjEventHandler);
		getACLTextField().addKeyListener(ivjEventHandler);
		getUserComboBox().addActionListener(ivjEventHandler);
		getACLSList().addListSelectionListener(ivjEventHandler);
		getUpdateACLButton().addActionListener(ivjEventHandler);
		getNewACLButton().addActionListener(ivjEventHandler);
		getRemoveACLButton().addActionListener(ivjEventHandler);
		// The models are attached here, before initialize calls the refresh methods, because those
		// methods cast each list's model to DefaultListModel.
		connPtoP1SetTarget();
		connPtoP2SetTarget();
		connPtoP4SetTarget();
		// At this point the ACL list has no contents, so a null selection is copied and the field
		// starts empty; refreshAclList then puts in the placeholder text.
		connPtoP5SetTarget();
		connPtoP3SetTarget();
	}
	/**
	 * Initializes the pane
	 */
	private void initialize() {
		try {
			setName("ConfigPane");
			setToolTipText("Config");
			setBackground(java.awt.Color.white);
			setSize(589, 396);
			// Users, Groups and ACLs become tabs 0, 1 and 2; building each panel also builds all
			// the widgets inside it.
			insertTab("Users", null, getUserConfigPane(), null, 0);
			insertTab("Groups", null, getGroupsConfigPanel(), null, 1);
			insertTab("ACLs", null, getACLConfigPanel(), null, 2);
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// Both refreshes run outside the try and after the models are attached; they read the
		// users and ACL configurations, and an exception here propagates to the constructor's
		// caller.
		refreshUsersList(getUsersList());
		refreshAclList(getACLSList());

	}
	/**
	 * Requires non-blank user and full names. When both password fields are empty and the trimmed
	 * user name already has an entry, the form is accepted so the stored password can be kept;
	 * otherwise the two fields must hold the same characters. Example: user u1 exists and both
	 * fields are empty, so the third test returns true; with password ab and confirmation abc the
	 * strings differ and the result is false.
	 */
	public boolean isUserFormOK() {
		if ((getUserTextField().getText() == null)
				|| getUserTextField().getText().trim().length() < 1)
			return false;
		if ((getFullNameTextField().getText() == null)
				|| getFullNameTextField().getText().trim().length() < 1)
			return false;

		if (((getPasswordTextField().getPassword() == null) || (getPasswordTextField()
				.getPassword().length < 1))
				&& ((getConfirmPasswordTextField().getPassword() == null) || (getConfirmPasswordTextField()
						.getPassword().length < 1))
				&& (getUsersConfig().getProperty(getUserTextField().getText().trim()) != null)) {
			return true;
		}
		// Each char array is copied into a String, so equals compares the characters rather than
		// the identity of the arrays.
		if (!((new String(getPasswordTextField().getPassword())).equals(new String(getConfirmPasswordTextField().getPassword()))))
			return false;
		return true;
	}

	/**
	 * Starts the application.
	 * @param args an array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		try {
			JFrame frame=new JFrame();
			UsersConfig uc=new UsersConfig("c:/temp/users.cfg");
			UsersConfPane aUsersConfPane = new  UsersConfPane(uc,new GroupConfig("c:/temp/group.cfg"),new DominoACLConfig("c:/temp/acl.cfg"));
			frame.setContentPane(aUsersConfPane);
			// The frame is first sized to the pane; after show it is grown by its insets, which
			// are known only once the frame is displayable, so the content area ends up the pane's
			// 589 by 396.
			frame.setSize(aUsersConfPane.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					// Closing the window ends the whole process.
					System.exit(0);
				};
			});
			frame.show();

			java.awt.Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right,
					frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);
				
				
	
		} catch (java.lang.Throwable exception) {
			System.err
					.println("Exception occurred in main() of javax.swing.JTabbedPane");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Puts placeholder text in the ACL name field and selects it, so the first keystroke replaces
	 * it; that keystroke then reloads the principals for the typed name through connEtoC13.
	 */
	public void newAclForm() {
		getUserComboBox().removeAllItems();
		emptyPermissionsForm();
		getACLTextField().setText("<new acl>");
		getACLTextField().selectAll();
	}

	/**
	 * Clears all four user fields without touching the buttons, whose state is recomputed only on
	 * list selection or key events.
	 */
	public void newUsersForm() {
		getUserTextField().setText("");
		getFullNameTextField().setText("");
		getPasswordTextField().setText("");
		getConfirmPasswordTextField().setText("");
	}

	/**
	 * Resets the ACL form, then rebuilds the list from the configuration's keys in the order the
	 * key Enumeration yields them; for a Hashtable-based Properties that order is not sorted. The
	 * cast needs the DefaultListModel set by connPtoP4SetTarget, and the null check covers only a
	 * list with no model at all.
	 */
	public void refreshAclList(JList list) {
		Object key;
		
		newAclForm();
		if (list.getModel() == null) {
			list.setModel(new javax.swing.DefaultListModel());
		}
		javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) list
				.getModel();
		model.removeAllElements();
		Enumeration keys = getAclConfig().keys();
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			model.addElement(key);
		}
	}

	/**
	 * Works like refreshAclList for the users configuration: it clears the user form, then lists
	 * every user key in enumeration order.
	 */
	public void refreshUsersList(JList list) {
		Object key;
		
		newUsersForm();
		if (list.getModel() == null) {
			list.setModel(new javax.swing.DefaultListModel());
		}
		javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) list
				.getModel();
		model.removeAllElements();
		Enumeration keys = getUsersConfig().keys();
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			model.addElement(key);
		}
	}

	/**
	 * The cast requires the ACL configuration to be a PersistentProperties; if it is not, the
	 * exception reaches connEtoC18, which prints it, and the list is not refreshed.
	 */
	public void removeACL(String aclname) {
		((PersistentProperties) getAclConfig()).remove(aclname);
		refreshAclList(getACLSList());
	}

	/**
	 * Removes only the combo item at selection; the stored ACL entry keeps that principal until
	 * updateACL rewrites the entry.
	 */
	public void removeGroup(String acl, int selection, JComboBox cb) {
		cb.removeItemAt(selection);
	}

	public void removeGroup(String acl, String group) {
	}

	public void removeGroup(String acl, String group, JComboBox cb) {
	}

	/**
	 * The cast requires a PersistentProperties; if it fails, the exception stops the method before
	 * the refresh, and connEtoC3 returns false.
	 */
	public synchronized boolean removeUser(String username) {
		((PersistentProperties) getUsersConfig()).remove(username);
		refreshUsersList(getUsersList());
		newUsersForm();
		return true;
	}

	protected void setAclConfig(Properties newAclConfig) {
		aclConfig = newAclConfig;
	}

	protected void setGroupConfig(Properties newGroupConfig) {
		groupConfig = newGroupConfig;
	}

	/**
	 * Update follows isUserFormOK exactly. Remove is enabled when the form passes or when a
	 * non-blank user name is present; in practice only the name matters, because a passing form
	 * always has one.
	 */
	public void setUserFormButtonsStatus() {
		if (isUserFormOK() == true) {
			getRemoveUserButton().setEnabled(true);
			getAddUserButton().setEnabled(true);
		} else {
			getAddUserButton().setEnabled(false);
			if ((getUserTextField().getText() == null)
					|| getUserTextField().getText().trim().length() < 1)
				getRemoveUserButton().setEnabled(false);
			else
				getRemoveUserButton().setEnabled(true);
		}
	}

	protected void setUsersConfig(Properties newUsersConfig) {
		usersConfig = newUsersConfig;
	}

	/**
	 * Rebuilds the ACL entry from every principal in cb, in combo order. The selected principal
	 * gets the number from the check boxes, and every other principal gets its stored number; the
	 * first item is handled before the loop so that the commas fall between entries. Example:
	 * items u1 and g1 with g1 selected, stored u1:1,g1:64, and only Admin No ticked give
	 * u1:1,g1:65536. Principals removed from cb drop out of the entry, and an empty cb writes
	 * nothing.
	 */
	public synchronized void updateACL(String aclname, JComboBox cb) {
		String property;
		
		if (cb.getItemCount() > 0) {
			if (cb.getSelectedIndex() == 0) {
				property = (String) cb.getItemAt(0) + ":"
						+ getPermissions();
			} else {
				property = (String) cb.getItemAt(0) + ":"
						+ getPermissions(aclname, (String) cb.getItemAt(0));
			}
			for (int i = 1; i < cb.getItemCount(); i++) {
				if (cb.getSelectedIndex() == i)
					property += "," + (String) cb.getItemAt(i) + ":"
							+ getPermissions();
				else
					property += "," + (String) cb.getItemAt(i) + ":"
							+ getPermissions(aclname, (String) cb.getItemAt(i));
			}
			System.out.println(property);
			// Written with setProperty on the shared object; the refresh that follows resets the
			// form to the placeholder, so the edited ACL is no longer shown.
			getAclConfig().setProperty(aclname, property);
			refreshAclList(getACLSList());
		} else
			property = aclname;
	}

	/**
	 * Converts the characters to a String and delegates, then reloads the list, which also clears
	 * the form, so a newly added user name appears in the list.
	 */
	public synchronized boolean updateUser(String username, String fullname,
			char[] password) {
		updateUser(username, fullname, new String(password));
		refreshUsersList(getUsersList());
		return true;
	}

	/**
	 * With a null or empty password, the first comma field of the existing entry, which is the
	 * stored ciphertext, is kept and only the full name is replaced; this path needs an existing
	 * entry for username. Otherwise the password bytes, in the platform default charset, go to
	 * DESCrypt.crypt with a null second argument, and the result becomes a String in that same
	 * charset. In both cases the value is stored as ciphertext,fullname under the name exactly as
	 * given, without trimming.
	 */
	public synchronized boolean updateUser(String username, String fullname,
			String password) {
		DESCrypt des = new DESCrypt();
		if (password == null || password.length() < 1) {
			String oldpass = new StringTokenizer(getUsersConfig()
					.getProperty(username), ",").nextToken();
			getUsersConfig().setProperty(username, oldpass + "," + fullname);
		} else {
			getUsersConfig().setProperty(
					username,
					new String(des.crypt(password.getBytes(), null))
							+ "," + fullname);
		}
		return true;
	}
}
