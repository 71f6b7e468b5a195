/*
 * Filters the lines of a BufferedReader and reads it to the end. One form keeps every line that
 * contains a substring; the other keeps lines whose space-separated field at a given index equals
 * the pattern exactly.
 */
package com.Elbero.jdi.system.command;

public class Grep {

   public static java.util.Vector grep(java.io.BufferedReader reader, String pattern) throws java.io.IOException {
	java.util.Vector result = new java.util.Vector();

	String line = reader.readLine();
	while (line != null) {
	   if (line.indexOf(pattern) != -1) {
		result.addElement(line);
	   }
	   line = reader.readLine();
	}

	return result;
   }

   public static java.util.Vector grep(java.io.BufferedReader reader, String pattern, String pozition_of_pattern) throws java.io.IOException {
	java.util.Vector result = new java.util.Vector();

	int pos = -1;
	NewStringTokenizer ast = null;
	String temp = null;

	try {
	   // A position that is not a number prints a message and returns null before any line is
	   // read.
	   pos = Integer.parseInt(pozition_of_pattern);
	} catch (NumberFormatException nfe) {
	   System.out.println("Value passed as position of pattern is not a number.");
	   return null;
	}

	String line = reader.readLine();

	while (line != null) {
	   // Runs of spaces count as one separator, so "root 812 java" gives field 2 = "java". Lines
	   // with too few fields are skipped.
	   ast = new NewStringTokenizer(line, " ", false);
	   temp = ast.returnTokenAt(pos);
	   if (temp == null) {
		line = reader.readLine();
		continue;
	   }

	   if ((line.indexOf(pattern) != -1) & (temp.equals(pattern)))
		result.addElement(line);

	   line = reader.readLine();
	}
	return result;
   }
}
