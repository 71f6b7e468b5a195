/*
 * Splits a string into fields once, in init, and stores them in a Vector that the Enumeration
 * methods then walk by index. With count_delim set, StringTokenizer also returns the separators,
 * and init turns each separator met while a field is expected into a null entry. Without
 * count_delim, only non-empty fields are stored.
 */
package com.Elbero.jdi.system.command;

import java.util.StringTokenizer;
import java.util.Vector;

/* NewStringTokenizer - splits a string on a separator like StringTokenizer.
 * When count_delim is enabled the separators are seen as tokens, so
 * consecutive separators produce empty (null) fields.
*/
public class NewStringTokenizer implements java.util.Enumeration {

   private Vector tokens = null;
   private String string = null;
   private String separator = null;
   /**
    * Index of the next entry nextElement hands out; init resets it to 0.
    */
   private int iterator = -1;
   private int elements = -1;
   private int non_empty_elements = -1;
   protected boolean count_delim;

   public NewStringTokenizer(String string, String separator) {
	this.string = string;
	this.separator = separator;
	count_delim = true;
	this.init();
   }

   public NewStringTokenizer(String string, String separator, boolean count_delim) {
	this.string = string;
	this.separator = separator;
	this.count_delim = count_delim;
	this.init();
   }

   public int countTokens() {
	return countTokens(false);
   }

   public int countTokens(boolean non_empty) {
	// default mode - empty fields are counted too
	// if non_empty is enabled count returned will be of non empty strings
	if (non_empty) return non_empty_elements;
	return elements;
   }

   public boolean hasMoreElements() {
	if (iterator < tokens.size()) return true;
	return false;
   }

   public boolean hasMoreTokens() {
	return this.hasMoreElements();
   }

   public void init() {
	this.tokens = new Vector();
	this.elements = 0;
	this.non_empty_elements = 0;

	StringTokenizer st = new StringTokenizer(string, separator, count_delim);
	boolean expect_field = true; // we are expecting a field when we start

	int i = 0;
	while (st.hasMoreTokens()) {
	   String f = st.nextToken();
	   // flag to signal if at last step we were expecting
	   // a field (or another separator)
	   if (f.equals(separator)) {
		if (expect_field) {
		   // in case we were expecting a field so we already have
		   // a separator then we have an empty field
		   tokens.addElement(null);
		   elements++;
		   // last element added an empty field so we will have to
		   // add a final empty field
		   if (!st.hasMoreTokens()) {
			tokens.addElement(null);
			elements++;
		   }
		   // we are expecting a field again
		   expect_field = true;
		   continue;
		} else {
		   expect_field = true;
		   continue;
		}
	   } else {
		// at no empty string so adding field
		tokens.addElement(f);
		elements++;
		non_empty_elements++;
		expect_field = false;
	   }
	}
	// set index at the beggining
	iterator = 0;
   }

   public Object nextElement() {
	iterator++;
	// Past the end, null is returned, which looks the same as an empty field, so callers should
	// test hasMoreElements first.
	if (iterator - 1 < tokens.size())
	   return tokens.elementAt(iterator - 1);
	else {
	   return null;
	}
   }

   public String nextToken() {
	return (String) nextElement();
   }

   public String returnTokenAt(int pos) {
	// Only the upper bound is checked, so pos must not be negative. A null result means either an
	// empty field or a position past the end.
	if (pos < tokens.size()) {
	   return (String) tokens.elementAt(pos);
	} else {
	   return null;
	}
   }

}
