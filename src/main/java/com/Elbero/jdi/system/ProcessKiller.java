package com.Elbero.jdi.system;

import java.io.IOException;
import java.util.Vector;

/**
This interface is for classes that will be responsible
in programatically managing processes.
*/
public interface ProcessKiller{
  /**
  Determine whether processes with the given `processname` run under the given user.
  @param   user - the User Name that will be searched for the given processes.
  @param   processname - the process name
  @return  true if at least one matching process exists
  @throws  IOException - will be thrown if an I/O error occured
  */
  public boolean exists(String user, String processname) throws IOException;

  /**
  Kill the given process.
  @param   pid - the process ID
  @return  true if the process specified by the pid was killed successfully. false otherwise
  @throws  IOException - will be thrown if an I/O error occured
  */
  public boolean kill(int pid) throws IOException;

   /**
  Kill the given process.
  @param   proc - the Process instance
  @return  true if the process specified by the Process instance was killed successfully. false otherwise
  */
  public boolean kill(Process proc);

  /**
  Kill all the processes given by the `proccesname`. The processes
  are running under the given `user` context.
  @param   user - the User Name that will be searched for the given processes.
  @param   proccesname - the process name
  @return  boolean - true if all processes matching the given criteria were killed. false otherwise
  @throws  IOException - will be thrown if an I/O error occured
  */
  public boolean kill(String user, String proccesname) throws IOException;

  /**
  List a series of processes that perform the given `processname`
  @param   user - the User Name that will be searched for the given processes.
  @param   processname - the process name
  @return  a vector of pids matching the given criteria.
  @throws  IOException - will be thrown if an I/O error occured
  */
  public Vector list(String user, String processname) throws IOException;
}
