package com.Elbero.util;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The language only offers support for objects of the class String which 
 * internationally separated variables by special characters. Standard
 * class java.util.StringTokenizer fails at returning of empty strings
 * between separators. NewStringTokenizer class tries to correct that error.
 */
public class NewStringTokenizer implements Enumeration {

/*
 * The Vector containing substrings derived from the main one.
 */
	private Vector tokens = null;
	/**
	 * The main string.
	 */
	private String string = null;
	/**
	 * A token to be used as separator.
	 */
	private String separator = null;
	/**
	 * A value of the iterator used for referencing the element, that is
	 * going to be used in coming methods.
	 */
	private int iterator = -1;
	/**
	 * A number of elements in this NewStringTokenizer
	 */
	private int elements = -1;
	/**
	 * A number of elements not equal to null in this NewStringTokenizer
	 */
	private int non_empty_elements = -1;

/**
 * Constructs a new NewStringTokenizer.
 *
 * @param string - The string to break into tokens.
 * @param separator - A separator string used as delimeter.
 */
	public NewStringTokenizer(String string, String separator) {
		this.string = string;
		this.separator = separator;

		init();
	}

/**
 * Returns a number of all tokens, empty ones included.
 */
	public int countTokens() {
		return countTokens(false);
	}

/**
 * Returns a number of tokens.
 *
 * @param non_empty - If true then only not empty tokens are counted.
 */
	public int countTokens(boolean non_empty) {
		if (non_empty)
			return non_empty_elements;
		return elements;
	}

	public boolean hasMoreElements() {
		if (iterator < tokens.size()) {
			return true;
		}
		return false;
	}

	public boolean hasMoreTokens() {
		return hasMoreElements();
	}

	/**
	 * Calling init again rebuilds the token list and restarts iteration at the first token.
	 */
	public void init() {
		tokens = new Vector();
		elements = 0;
		non_empty_elements = 0;

		// Delimiters are returned as tokens so that consecutive separators can be detected. A
		// delimiter is recognised only when it equals the whole separator, and StringTokenizer
		// returns delimiters one character at a time.
		StringTokenizer st = new StringTokenizer(string, separator, true);

		boolean expect_field = true;
		int i = 0;
		while (st.hasMoreTokens()) {
			String f = st.nextToken();
			if (f.equals(separator)) {
				// An empty field is stored as null, not as an empty string. For example, "a,,b"
				// with "," gives a, null, b: three elements, two of them non-empty. A leading
				// separator gives a leading null.
				if (expect_field) {
					tokens.addElement(null);
					elements++;
					if (!st.hasMoreTokens()) {
						tokens.addElement(null);
						elements++;
					}

					expect_field = true;
				} else {
					expect_field = true;
					if (!st.hasMoreTokens()) {
						tokens.addElement(null);
						elements++;
					}
				}
			} else {
				tokens.addElement(f);
				elements++;
				non_empty_elements++;
				expect_field = false;
			}
		}
		iterator = 0;
	}

	/**
	 * Past the end this returns null, the same value as an empty field. Use hasMoreElements to
	 * detect the end.
	 */
	public Object nextElement() {
		iterator++;
		if ((iterator - 1) < tokens.size()) {
			return tokens.elementAt(iterator - 1);
		}
		return null;
	}

	public String nextToken() {
		return (String) nextElement();
	}

	/**
	 * pos is not checked for being negative; elementAt throws in that case.
	 */
	public String returnTokenAt(int pos) {
		if (pos < tokens.size()) {
			return (String) tokens.elementAt(pos);
		} else
			return null;
	}

} /* ENDOF: class NewStringTokenizer */
