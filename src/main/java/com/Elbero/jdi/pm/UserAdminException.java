/*
 * Checked exception carrying an optional message; Test catches it around LinuxUserAdmin calls.
 */
package com.Elbero.jdi.pm;

class UserAdminException extends Exception
{
  public UserAdminException() {
    
  }
  
  public UserAdminException(String s) {
    super(s);
  }
}
