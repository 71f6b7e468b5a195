package com.Elbero.jdi.ipconfig;

/** An Address Exception is Thrown by implementations of AddressSpace.*/
public class AddressException extends Exception {
  public AddressException() {
  } 

  /**
   * Used by UnixIPConfigurator.execCommand to carry the stderr text of a failed command.
   */
  public AddressException(String s) {
    super(s);
  }
}
