package com.Elbero.util;

import java.util.StringTokenizer;

public class LogFormatter {

	private String header;
	private int[] tabs;

	/**
	 * LogFormatter constructor; records the start column of every word in the header.
	 * @param header
	 */
	public LogFormatter(String header) {
		this.header = header;
		// One slot per space-separated word. The loop below records one start per run of non-space
		// characters, so j stays within range; "ID  NAME" gives {0, 4}.
		this.tabs = new int[new StringTokenizer(header, " ").countTokens()];

		int j = 0;
		boolean skip = false;

		for (int i = 0; i < header.length(); i++) {
			if (header.charAt(i) == ' ') {
				skip = false;
			} else {
				if (!skip) {
					tabs[j] = i;
					j++;
					skip = true;
				}
			}
		}
	}

	/**
	 * Appends whole copies of fill_str and then cuts to length; a src longer than length is
	 * truncated; "ab", 5 gives "ab   ".
	 */
	private String fillString(String src, int length, String fill_str) {
		if (src.length() == length) {
			return src;
		} else {
			while (src.length() < length) {
				src = src.concat(fill_str);
			}

			if (src.length() == length) {
				return src;
			} else {
				return src.substring(0, length);
			}

		}
	}

	/**
	 * Get header
	 * @return java.lang.String
	 */
	public String getHeader() {
		return this.header;
	}

	/**
	 * Formats a message into the header's columns
	 * @param msg java.lang.String[]
	 * @return the formatted line, or null if the column count does not match
	 */
	public String printMessage(String[] msg) {
		if (msg.length <= 0) {
			return null;
		}

		// The field count must equal the header's word count.
		if (msg.length != tabs.length) {
			return null;
		}

		String formatted_message = new String("");
		if (formatted_message == null) {
			return null;
		}

		// Field i gets width tabs[i+1]-tabs[i]-1 plus one space, so field i+1 starts at tabs[i+1];
		// with {0, 4} the first field gets 3 chars. The last field is never padded or cut.
		for (int i = 0; i < msg.length - 1; i++) {
			formatted_message = formatted_message.concat(
						this.fillString(msg[i], (tabs[i + 1] - tabs[i] - 1), "   ")
						);

			formatted_message = formatted_message.concat(" ");
		}

		formatted_message = formatted_message.concat(msg[msg.length - 1]);

		return formatted_message;

	}

	/**
	 * Set header
	 * @param header java.lang.String
	 */
	public void setHeader(String header) {
		this.header = header;
	}
}
