/*
 * Modal Swing dialog that shows a certificate's details, or any object's text, and reports which
 * of three buttons the user pressed. actionConfirmed fills the text pane, then blocks in
 * setVisible until a button handler stores the answer and disposes the window. Components are
 * built lazily by getters, cached in fields, and wired together in initialize. Only the
 * no-argument and single-Dialog-owner constructors call initialize. Every button goes through one
 * shared listener and a wrapper that prints any Throwable instead of passing it on.
 */
package com.Elbero.jdi.security.ssl;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class ConfirmationDialog extends JDialog implements Confirmation {
	private JPanel ivjJDialogContentPane = null;
	private JPanel ivjJPanel1 = null;
	private JButton ivjNOButton = null;
	private JButton ivjYESButton = null;
	private JTextPane ivjCertInfoTextPanel = null;
	private JButton ivjONCEButton = null;
	/**
	 * Starts as DECLINE. Closing the window without pressing a button disposes it and leaves this
	 * value, so the caller gets DECLINE.
	 */
	private int answer = Confirmation.DECLINE;
	/**
	 * Compares the event source with the cached buttons. Each getter returns the same instance on
	 * every call, so the identity checks match the buttons that were registered.
	 */
	class IvjEventHandler implements java.awt.event.ActionListener {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (e.getSource() == ConfirmationDialog.this.getYESButton()) 
					connEtoC1(e);
				if (e.getSource() == ConfirmationDialog.this.getONCEButton()) 
					connEtoC2();
				if (e.getSource() == ConfirmationDialog.this.getNOButton()) 
					connEtoC3();
			};
		};
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	public ConfirmationDialog() {
		super();
		initialize();
	}
	public ConfirmationDialog(Dialog owner) {
		super(owner);
		initialize();
	}
	public ConfirmationDialog(Dialog owner, String title) {
		super(owner, title);
	}
	public ConfirmationDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	public ConfirmationDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}
	public ConfirmationDialog(Frame owner) {
		super(owner);
	}
	public ConfirmationDialog(Frame owner, String title) {
		super(owner, title);
	}
	public ConfirmationDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	public ConfirmationDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}
	/**
	 * Modality is set in initialize, so setVisible(true) returns only after a button handler or
	 * the close box disposes the dialog. Any object other than an X509Certificate is shown through
	 * its toString.
	 */
	public int actionConfirmed(Object param) {
		if (param instanceof java.security.cert.X509Certificate) {
			java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) param;
			String text = "Unknown certificate:\n\n" +
										"Issued by: " + cert.getIssuerDN() + "\n" +
										"Type: " + cert.getType() + "\n" +
										"Signature: " + cert.getSignature() + "\n" +
										"Version: " + cert.getVersion() + "\n" +
										"Valid between: " + cert.getNotBefore() + " and " + cert.getNotAfter();
			getCertInfoTextPanel().setText(text);
		} else {
			getCertInfoTextPanel().setText(param.toString());
		}
		setVisible(true);
		return answer;
	}
	public void center(java.awt.Component component) {
		// Example: on a 1920x1080 screen, a 426x285 dialog gives x = (1920-426)/2 = 747 and y =
		// (1080-285)/2 = 397.
		int x = (component.getToolkit().getScreenSize().width - component.getSize().width) / 2;
		int y = (component.getToolkit().getScreenSize().height - component.getSize().height) / 2;
		// A component larger than the screen would give a negative offset, so the position is
		// clamped to the top-left corner.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
	
		component.setLocation(x, y);
	}
	public void oNCEButton_ActionEvents() {
		// The answer must be stored before dispose. dispose ends the modal wait, and
		// actionConfirmed then reads the field at once.
		answer = ACCEPT_ONCE;
		dispose();
		return;
	}
	/**
	 * Wraps the handler so any Throwable is printed rather than escaping to the event dispatch
	 * thread. connEtoC2 and connEtoC3 do the same for the other buttons.
	 */
	private void connEtoC1(ActionEvent event) {
		try {
			yESButton_ActionPerformed();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}	}
	private void connEtoC2() {
		try {
			oNCEButton_ActionEvents();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	private void connEtoC3() {
		try {
			nOButton_ActionEvents();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * Creates the pane on the first call and returns the cached instance afterwards. The grey
	 * background is fixed here.
	 */
	private JTextPane getCertInfoTextPanel() {
		if (ivjCertInfoTextPanel == null) {
			try {
				ivjCertInfoTextPanel = new JTextPane();
				ivjCertInfoTextPanel.setName("CertInfoTextPanel");
				ivjCertInfoTextPanel.setBackground(new Color(204, 204, 204));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjCertInfoTextPanel;
	}
	private JPanel getJDialogContentPane() {
		if (ivjJDialogContentPane == null) {
			try {
				ivjJDialogContentPane = new JPanel();
				ivjJDialogContentPane.setName("JDialogContentPane");
				ivjJDialogContentPane.setLayout(new java.awt.BorderLayout());
				// The field is already assigned, so this nested call returns it without building a
				// second panel. The buttons sit along the bottom and the text fills the rest.
				getJDialogContentPane().add(getJPanel1(), "South");
				getJDialogContentPane().add(getCertInfoTextPanel(), "Center");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJDialogContentPane;
	}
	private JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(new java.awt.FlowLayout());
				// FlowLayout places the components in the order they are added, so the buttons
				// read Accept & Save, Accept Once, No Way from left to right.
				getJPanel1().add(getYESButton(), getYESButton().getName());
				getJPanel1().add(getONCEButton(), getONCEButton().getName());
				getJPanel1().add(getNOButton(), getNOButton().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}
	private JButton getNOButton() {
		if (ivjNOButton == null) {
			try {
				ivjNOButton = new JButton();
				ivjNOButton.setName("NOButton");
				ivjNOButton.setText("No Way");
				// Minimum, preferred and maximum are all 125x25, so all three buttons keep the
				// same size.
				ivjNOButton.setMaximumSize(new Dimension(125, 25));
				ivjNOButton.setActionCommand("NO");
				ivjNOButton.setPreferredSize(new Dimension(125, 25));
				ivjNOButton.setMinimumSize(new Dimension(125, 25));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjNOButton;
	}
	private JButton getONCEButton() {
		if (ivjONCEButton == null) {
			try {
				ivjONCEButton = new JButton();
				ivjONCEButton.setName("ONCEButton");
				ivjONCEButton.setText("Accept Once");
				ivjONCEButton.setMaximumSize(new Dimension(125, 25));
				ivjONCEButton.setActionCommand("ONCE");
				ivjONCEButton.setPreferredSize(new Dimension(125, 25));
				ivjONCEButton.setMinimumSize(new Dimension(125, 25));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjONCEButton;
	}
	private JButton getYESButton() {
		if (ivjYESButton == null) {
			try {
				ivjYESButton = new JButton();
				ivjYESButton.setName("YESButton");
				ivjYESButton.setText("Accept & Save");
				ivjYESButton.setMaximumSize(new Dimension(125, 25));
				ivjYESButton.setActionCommand("YES");
				ivjYESButton.setPreferredSize(new Dimension(125, 25));
				ivjYESButton.setMinimumSize(new Dimension(125, 25));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjYESButton;
	}
	/**
	 * Prints to standard output, not standard error, and the dialog carries on.
	 */
	private void handleException(java.lang.Throwable exception) {
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}
	/**
	 * Registers one listener for all three buttons. It must run after the buttons exist, which the
	 * getters guarantee.
	 */
	private void initConnections() throws java.lang.Exception {
		getYESButton().addActionListener(ivjEventHandler);
		getONCEButton().addActionListener(ivjEventHandler);
		getNOButton().addActionListener(ivjEventHandler);
	}
	/**
	 * DISPOSE_ON_CLOSE together with setModal(true) makes the close box end the wait in
	 * actionConfirmed while answer is still DECLINE.
	 */
	private void initialize() {
		try {
			setName("ConfirmationDialog");
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setTitle("Accept Server Public Certificate");
			setSize(426, 285);
			setModal(true);
			setResizable(false);
			setContentPane(getJDialogContentPane());
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// Runs after setSize, so centering uses 426x285. It runs even if the setup above threw.
		center(this);
	}
	/**
	 * Demo entry point: closing the window exits the JVM. Because the dialog is modal, show()
	 * returns only after it is disposed. The size is then grown by the window insets and the
	 * dialog is shown again.
	 */
	public static void main(java.lang.String[] args) {
		try {
			ConfirmationDialog aConfirmationDialog;
			aConfirmationDialog = new ConfirmationDialog();
			aConfirmationDialog.setModal(true);
			aConfirmationDialog.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			aConfirmationDialog.show();
			java.awt.Insets insets = aConfirmationDialog.getInsets();
			aConfirmationDialog.setSize(aConfirmationDialog.getWidth() + insets.left + insets.right, aConfirmationDialog.getHeight() + insets.top + insets.bottom);
			aConfirmationDialog.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JDialog");
			exception.printStackTrace(System.out);
		}
	}
	public void nOButton_ActionEvents() {
		// Sets the answer to DECLINE and then disposes, as the ONCE handler does.
		answer = DECLINE;
		dispose();
		return;
	}
	public void yESButton_ActionPerformed() {
		// ACCEPT tells the trust managers to store the certificate chain.
		answer = ACCEPT;
		dispose();
		return;
	}
}
