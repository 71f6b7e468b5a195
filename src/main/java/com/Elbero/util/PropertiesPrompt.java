/*
 * Declares an empty public class with no members or behavior.
 */
package com.Elbero.util;

public class PropertiesPrompt {}
