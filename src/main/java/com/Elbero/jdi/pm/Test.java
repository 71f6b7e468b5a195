/*
 * Calls LinuxUserAdmin.addUser and then LinuxUserAdmin.passwd with fixed arguments, printing any
 * UserAdminException to standard output.
 */
package com.Elbero.jdi.pm;

class Test
{
  public Test() {
    
  }
  
  public static void main(String[] args) {
    try {
      LinuxUserAdmin.addUser("gugu", "gogoman ion", "/home/gg", null, -1, "", "", "/bin/bash", "", "", 0);
      LinuxUserAdmin.passwd("gugu", "234");
    }
    catch (UserAdminException ex) {
      System.out.println(ex);
    }
  }
}
