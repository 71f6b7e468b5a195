/*
 * Command-line driver that loads DefaultProperties into Props, then asks a DominoKiller for the
 * processes of a user matching a search string and prints the result of its shutDown call.
 */
package com.Elbero.jdi.system;

import com.Elbero.jdi.server.DefaultProperties;
import com.Elbero.util.Props;

import java.util.Properties;
import java.util.Vector;

public class Test {

  public static void main(String args[])
  {
    DominoKiller dk  = new DominoKiller();
		// Props must be populated before any call that reads command keys through it.
		Props.setPropertiesGroup( new Properties[] {new DefaultProperties()} );

    if (args.length != 2) {
      System.err.println("Usage:\n\t./run user grepcrit");
      return;
    }

    try {

      // A null list only prints a message; shutDown is still called with the same arguments.
      Vector pidList = dk.listProcesses(args[0], args[1]);
      if (pidList == null) {
          System.err.println("No such process");
      }
      System.out.println( dk.shutDown(args[0], args[1]) );

    } catch (Exception e) {

      e.printStackTrace();
     
    }
  }
}
