/*
 * Holds an IPC entry's id and owner. parseString builds one from a text line by reading the id
 * from the space-separated field whose index is given as a decimal string, and it leaves owner
 * null.
 */
package com.Elbero.jdi.system.command;

public class UnixIpcs {

   private int id = -1;
   private String owner = null;

   public UnixIpcs() {
   }

   public UnixIpcs(int id, String owner) {
	this.setId(id);
	this.setOwner(owner);
   }

   public int getId() {
	return id;
   }

   public String getOwner() {
	return owner;
   }

   public static UnixIpcs parseString(String input, String format) {
	try {
	   NewStringTokenizer nst = new NewStringTokenizer(input, " ", false);
	   String pid = nst.returnTokenAt(Integer.parseInt(format));
	   UnixIpcs return_value = new UnixIpcs();
	   // A missing field or non-numeric text makes parseInt throw NumberFormatException, and null
	   // is then returned.
	   return_value.setId(Integer.parseInt(pid));
	   return return_value;
	} catch (NumberFormatException e) {
	}
	return null;
   }

   public void setId(int newId) {
	id = newId;
   }

   public void setOwner(String newOwner) {
	owner = newOwner;
   }


}
