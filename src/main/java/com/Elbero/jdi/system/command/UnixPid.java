/*
 * Holds a process id, owner and program name. parseString fills only the pid, taken from the
 * space-separated field whose index is given in format.
 */
package com.Elbero.jdi.system.command;

public class UnixPid {
	
	private int pid=-1;
	private String owner=null;
	private String program=null;
	
	public UnixPid(){
	}
	
	public UnixPid(int pid, String owner, String program){
		this.setPid(pid);
		this.setOwner(owner);
		this.setProgram(program);
	}

	public String getOwner() {
		return owner;
	}

	public int getPid() {
		return pid;
	}

	public String getProgram() {
		return program;
	}

	public static UnixPid parseString(String input, String format) {
        try {
            NewStringTokenizer nst = new NewStringTokenizer(input, " ", false);
            // For input "root   812  init" and format "1", the spaces collapse into the fields
            // [root, 812, init] and the pid is 812. A non-numeric format or field, or an index
            // past the end, yields null.
            String pid = nst.returnTokenAt(Integer.parseInt(format));
            UnixPid return_value = new UnixPid();
            return_value.setPid(Integer.parseInt(pid));
            return return_value;
        } catch (NumberFormatException e) {
		}
        return null;
    }
	public void setOwner(String newOwner) {
		owner = newOwner;
	}

	public void setPid(int newPid) {
		pid = newPid;
	}

	public void setProgram(String newProgram) {
		program = newProgram;
	}
	
	
}
