package com.Elbero.jdi.server;

/**
 * 
 * Generic Exception class for JDI.
 * 
 */
public class JDIException extends Exception {

  /**
   * Carries only an optional message and no cause.
   */
  public JDIException() {
    super();
  }

  /**
   * @param s java.lang.String
   */
  public JDIException(String s) {
    super(s);
  }
}
