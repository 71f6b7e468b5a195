package com.Elbero.util;

import java.awt.Frame;
import java.awt.TextArea;

/**
 * This extension of the text area only allows so much text into the text area before
 * it begins to roll text off the front of the text area.
 */
public class LimitedTextArea extends TextArea {
	/**
	 * Not a hard cap: trimming starts only once the text exceeds maxLength plus 2000 characters.
	 */
	private int maxLength = 2000;
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
public LimitedTextArea() {
	super();
	initialize();
}
/**
 * @param rows int
 * @param columns int
 */
public LimitedTextArea(int rows, int columns) {
	// Only the no-argument constructor calls initialize(); this and the other constructors with
	// arguments register the text listener directly.
	super(rows, columns);
	addTextListener(ivjEventHandler);
}
/**
 * @param text java.lang.String
 */
public LimitedTextArea(String text) {
	super(text);
	addTextListener(ivjEventHandler);
}
/**
 * @param text java.lang.String
 * @param rows int
 * @param columns int
 */
public LimitedTextArea(String text, int rows, int columns) {
	super(text, rows, columns);
	addTextListener(ivjEventHandler);
}
/**
 * @param text java.lang.String
 * @param rows int
 * @param columns int
 * @param scrollbars int
 */
public LimitedTextArea(String text, int rows, int columns, int scrollbars) {
	super(text, rows, columns, scrollbars);
	addTextListener(ivjEventHandler);
}
/**
 * @param text java.lang.String
 * @param rows int
 * @param columns int
 * @param scrollbars int
 * @param maxsize int
 */
public LimitedTextArea(String text, int rows, int columns, int scrollbars, int maxsize) {
	super(text, rows, columns, scrollbars);
	setMaxLength(maxsize);
	addTextListener(ivjEventHandler);
}
/**
 * connEtoC1:  (LimitedTextArea.textValueChanged(java.awt.event.TextEvent) --> LimitedTextArea.limitedTextArea_TextValueChanged(Ljava.awt.event.TextEvent;)V)
 * @param arg1 java.awt.event.TextEvent
 */
private void connEtoC1(java.awt.event.TextEvent arg1) {
	try {
		this.limitedTextArea_TextValueChanged(arg1);
	} catch (Throwable ivjExc) {
		// handleException is empty, so any Throwable from trimming is dropped.
		handleException(ivjExc);
	}
}
/**
 * Method to handle events for the TextValueListener interface.
 * @param e java.awt.event.TextEvent
 */
class IvjEventHandler implements java.awt.event.TextListener {
		public void textValueChanged(java.awt.event.TextEvent e) {
			// Reacts only to changes of this area's own text.
			if (e.getSource() == LimitedTextArea.this) 
				connEtoC1(e);
		};
	};
/**
 * Getter method for property maxLength
 * @return int  -- the maximum number of characters this text area can use
 */
public int getMaxLength() {
	return maxLength;
}
/**
 * Exceptions are ignored.
 */
private void handleException(Throwable exception) {
}
/**
 * Registers the text listener.
 */
private void initConnections() throws Exception {
	this.addTextListener(ivjEventHandler);
}
/**
 * Sets up name, size, maximum length and the text listener.
 */
private void initialize() {
    try {
		this.setName("LimitedTextArea");
		this.setBounds(new java.awt.Rectangle(0, 0, 446, 172));
		this.setSize(446, 172);
		this.setMaxLength(2000);
		initConnections();

	}
	catch (Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Once the text grows past the maximum length plus 2000 characters, cuts it
 * from the front down to the last 2000 characters and keeps the caret in range.
 */
public void limitedTextArea_TextValueChanged(java.awt.event.TextEvent textEvent) {
	if ( this.getText().length() > this.getMaxLength() + 2000 )
	{
		// Number of characters cut from the front, keeping the last 2000: with maxLength 2000, a
		// 4001-character text loses 2001.
		int new_length = this.getText().length() - 2000;
		int pos = this.getCaretPosition();
		this.replaceRange("", 0, new_length);
		// The caret keeps its raw index: e.g. 3500 in that text is now past the 2000-character end
		// and moves to the end, while a smaller index now points into different text.
		if ( pos >= this.getText().length() ) this.setCaretPosition(this.getText().length());
		else this.setCaretPosition(pos);
	}
}
/**
 * main entrypoint - starts the part when it is run as an application
 * @param args java.lang.String[]
 */
public static void main(java.lang.String[] args) {
	try {
		Frame frame = new java.awt.Frame();
		LimitedTextArea aLimitedTextArea;
		aLimitedTextArea = new LimitedTextArea();
		frame.add("Center", aLimitedTextArea);
		frame.setSize(aLimitedTextArea.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				// Closing the window exits the whole JVM.
				System.exit(0);
			};
		});
		frame.setVisible(true);
	} catch (Throwable exception) {
		System.err.println("Exception occurred in main() of com.Elbero.util.LimitedTextArea");
		exception.printStackTrace(System.out);
	}
}
/**
 * Setter method for property maxLength
 * @param newMaxLength  -- sets the maximum number of characters for this text area
 */
public void setMaxLength(int newMaxLength) {
	maxLength = newMaxLength;
}
}
