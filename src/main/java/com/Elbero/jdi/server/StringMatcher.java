/*
 * Spots a fixed pattern in a stream fed one byte or one char at a time. Each call advances a
 * shared position on a match or resets it to 0 on a mismatch. It returns true on the call that
 * completes the pattern and resets for the next occurrence. Only the pattern given to the
 * constructor is set, so the other match method always returns false.
 */
package com.Elbero.jdi.server;

public class StringMatcher {
	
	private int matchPos = 0;
	private String string = null;
	private byte[] byteString = null;

	public StringMatcher(byte[] byteString) {
		super();
		setByteString(byteString);
	}

	public StringMatcher(String string) {
		super();
		setString(string);
	}

	private byte[] getByteString() {
		return byteString;
	}

	private int getMatchPos() {
		return matchPos;
	}

	private String getString() {
		return string;
	}

	public boolean match(byte b) {
		
		if(byteString == null) return false;
		
		// Example with pattern "ab" fed "xab": x resets to 0, a moves to 1, and b reaches 2, which
		// equals the length, so the call returns true and the position goes back to 0.
		if(b == byteString[getMatchPos()])
			setMatchPos(getMatchPos() + 1);
		else
			setMatchPos(0);
			
		if(getMatchPos() == byteString.length) {
			setMatchPos(0);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Same stepping as the byte version, comparing chars of the String pattern.
	 */
	public boolean match(char c) {
		if(string == null) return false;
		
		if(c == string.charAt(getMatchPos()))
			setMatchPos(getMatchPos() + 1);
		else
			setMatchPos(0);
			
		if(getMatchPos() == string.length()) {
			setMatchPos(0);
			return true;
		}
		else
			return false;
	}

	private void setByteString(byte[] newByteString) {
		byteString = newByteString;
	}
	
	private void setMatchPos(int newMatchPos) {
		matchPos = newMatchPos;
	}

	private void setString(String newString) {
		string = newString;
	}

}
