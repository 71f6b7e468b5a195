/*
 * Sets up a Linux vserver for a new Domino partition and creates its OS user. Both makePartition2
 * overloads first turn the numeric partition UNID into a vserver ID and home path, install the
 * tool files into that vserver, and run the user-creation script inside it. They then write any
 * uploaded ID files and a pm.ini into the user's Domino data directory under the vserver home. The
 * advanced overload hands the partition-maker command back to the caller to run. The easy overload
 * runs that command itself and returns a command that prints its log.
 */
package com.Elbero.jdi.pm;

import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LinuxVserverPartitionMaker implements PartitionMaker {

  /**
   * Joins the vservers.home property to the ID from calculateVserverId; for example, a home of
   * "/vservers" and punid 42 give "/vservers/002A".
   */
  public String calculateVserverHome(long punid)
  {
    return Props.getString("vservers.home") + File.separator + calculateVserverId(punid);
  }
  
  /**
   * Formats punid as upper-case hex; a negative punid gives its 16-digit two's-complement form.
   */
  public String calculateVserverId(long punid)
  {
    String s = Long.toHexString(punid).toUpperCase();
    
    // Left-pads to at least four digits, so 42 becomes "2A" and then "002A", while 70000 stays
    // "11170".
    while(s.length() < 4) {
      s = "0" + s;
    }
    
    return s;
  }

  /**
   * This method will install the partition maker files into the vserver
   * and create the directories it needs.
   * @param vserverHome The vserver home directory.
   * @throws IOException
   * @return <CODE>true</CODE> if vserver has been configured successfully, <CODE>false</CODE> otherwise.
   */
  public boolean configureVserver(String vserverHome) throws IOException {
    // create pm dir and copy pm there
    File pmdir =  new File(vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "bin" + File.separator + "pm");
    // Creating bin/pm also creates bin, which is the target directory of the copy below.
    if(!pmdir.exists()) {
      if(!pmdir.mkdirs()) {
        return false;
      }
    }
    // cp -R copies the pm directory itself into bin inside the vserver, so its contents land in
    // the bin/pm directory created above.
    copyFile(Props.getString("jdi.homedir") + File.separator + "bin" + File.separator + "pm", vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "bin", null);
    
    
    // copy xcerts
    File xcdir =  new File(vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "lib" + File.separator + "xcerts");
    // Each mkdirs failure ends the method with false at once, so the later directories are not
    // created.
    if(!xcdir.exists()) {
      if(!xcdir.mkdirs()) {
        return false;
      }
    }
    // Creating lib/xcerts above already made lib, so the libdir check below normally finds the
    // directory in place.
    copyFile(Props.getString("jdi.homedir") + File.separator + "lib" + File.separator + "xcerts", vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "lib", null);
    
    
    // Both the jar and netmonitor.nsf are copied into this lib directory, so it must exist first.
    File libdir =  new File(vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "lib");
    if(!libdir.exists()) {
      if(!libdir.mkdirs()) {
        return false;
      }
    }
    copyFile(Props.getString("jdi.homedir") + File.separator + "lib" + File.separator + "partitionmaker.jar", vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "lib", null);
    copyFile(Props.getString("jdi.homedir") + File.separator + "lib" + File.separator + "netmonitor.nsf", vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "lib", null);
    
    // create reports/temp
    File tempdir =  new File(vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "reports"+ File.separator + "temp");
    // Holds the reports/temp tree inside the vserver's copy of the JDI home directory.
    if(!tempdir.exists()) {
      if(!tempdir.mkdirs()) {
        return false;
      }
    }
    
    // create log
    File logdir =  new File(vserverHome + File.separator + Props.getString("jdi.homedir") + File.separator + "log");
    // This is the last directory created; true is returned only if every directory existed or
    // could be made.
    if(!logdir.exists()) {
      if(!logdir.mkdirs()) {
        return false;
      }
    }
    // Reaching this point does not depend on any copy having succeeded, because copyFile always
    // returns true.
    return true;
  }
  
  /**
   * This method will copy source file to destination file.
   * @param source Full path to the source file.
   * @param destination Full path to the destination File.
   * @param perms New permissions to destination file.
   * @throws IOException
   * @return always <CODE>true</CODE>.
   */
  public boolean copyFile(String source, String destination, String perms) throws IOException {
    // copy file to new location
    if(source != null) {
      // -R copies directories recursively, -p keeps mode, ownership and timestamps, and -u copies
      // only when the source is newer than the destination.
      try {
        // The argument array is passed without a shell, so spaces in source or destination stay
        // inside their argument.
        NProcess proc = NRuntime.getRuntime().exec(new String[] {"cp","-Rpu",source,destination});
        proc.waitFor();
      } catch (InterruptedException ie) {
      }
    }
    // set perms
    if(perms != null) {
      // With perms set, the mode is applied to destination after the copy; it runs even when
      // source is null.
      try {
        NProcess proc = NRuntime.getRuntime().exec(new String[] {"chmod",perms,destination});
        proc.waitFor();
        
      } catch (InterruptedException ie) {
      }
    }
    // The result does not depend on either process's exit code, and an interrupted wait just moves
    // on to the next step.
    return true;
  }
  
  /**
   * Tells whether the provided Vserver was already configured; currently always <CODE>false</CODE>.
   * @param vserverId Vserver ID.
   * @return always <CODE>false</CODE>.
   */
  public boolean isVserverConfigured(String vserverId) {
    // Always returns false, whatever the ID.
    return false;
  }

  /**
   * Wraps s in single quotes and turns each quote inside it into '\'' so a shell reads it as one
   * word; for example, O'Brien becomes 'O'\''Brien'. A null value becomes the quoted text 'null'.
   */
  private static String shellQuote(String s) {
    return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
  }
  
  /**
   * Synchronized on this maker, so two partitions cannot interleave their vserver setup or user
   * creation. Long.parseLong throws NumberFormatException for a non-decimal UNID before any work
   * is done.
   */
  @Override
  public synchronized String[] makePartition2(DominoAdvancedSetup setup) {
    // prepare strings to run commands
    long punid = Long.parseLong(setup.getPartitionUNID());
    // configure vserver
    
    try {
      // A configuration IOException is logged and the method continues with user creation.
      configureVserver(calculateVserverHome(punid));
    } catch(IOException ioe) {
      log.err("LinuxVserverPartitionMaker.makePartition2(advanced): Failed to configure vserver: ", ioe);
    }
    
    // The fourth element is one shell string, so the user ID and both directories are quoted with
    // shellQuote; the password property is added as it stands.
    String[] pm_cmd = {Props.getString("cmd.vserver"), calculateVserverId(punid), Props.getString("cmd.vserver.exec"), Props.getString("pm.setup.pm") + " " + shellQuote(setup.getOSUserID()) + " " + Props.getString("pm.setup.user.password") + " " + shellQuote(setup.getUserHomeDirectory()) + " " + shellQuote(setup.getDominoDataDirectory()), " "};
    // Same form as pm_cmd, but it runs the pm.setup.user script, which is executed right away,
    // while pm_cmd is returned.
    String[] user_cmd = {Props.getString("cmd.vserver"), calculateVserverId(punid), Props.getString("cmd.vserver.exec"), Props.getString("pm.setup.user") + " " + shellQuote(setup.getOSUserID()) + " " + Props.getString("pm.setup.user.password") + " " + shellQuote(setup.getUserHomeDirectory()) + " " + shellQuote(setup.getDominoDataDirectory()), " "};


    // the password is left out of the log
    log.dbg("User creation command:" + user_cmd[0] + " " + user_cmd[1] + " " + user_cmd[2] + " " + Props.getString("pm.setup.user") + " " + setup.getOSUserID());

    // Exit code 0 and the already-exists code both let setup go on; any other code, or any
    // exception while running the command, returns null.
    log.msg("LinuxVserverPartitionMaker.makePartition2(advanced): Creating new OS User");
    try {
      NProcess p = NRuntime.getRuntime().exec(user_cmd);
      p.waitFor();
      // 9 should be user already exist
      if(p.exitValue() == 9) {
        log.msg("UnixPartitionMaker.makePartition2(advanced): User already exists!");
      } else if(p.exitValue() != 0) {
        log.err("LinuxVserverPartitionMaker.makePartition2(advanced): Failed to create new OS user: exit code: " + p.exitValue());
        return null;
      }
    } catch (IOException ioe) {
      log.err("LinuxVserverPartitionMaker.makePartition2(advanced): IOException :" + ioe.getMessage());
      return null;
    } catch (InterruptedException ie) {
      log.err("LinuxVserverPartitionMaker.makePartition2(advanced): InterruptedException :" + ie.getMessage());
      return null;
    } catch (UnixRuntimeException ure) {
      log.err("LinuxVserverPartitionMaker.makePartition2(advanced): ", ure);
      return null;
    }
    // only the server id file is saved in advanced mode
    if(!setup.isServerID()) {
      // The path is built by plain concatenation, so the user home and data directory must carry
      // their own separators; for example, "home/notes/" and "data/" give
      // ".../002A/home/notes/data/pm_server.id".
      setup.setServerIDFilename(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory() 
          + setup.getDominoDataDirectory() + "pm_server.id");
      // The filename is changed before the save is checked, so the setup keeps the new path even
      // if writing fails.
      if(!FileUtil.saveFile(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory()
          + setup.getDominoDataDirectory() + "pm_server.id",
          setup.getServerIDFile())) {
        log.err("LinuxVserverPartitionMaker.makePartition2(advanced): Failed to save server id file!");
        return null;
      }
    }
    // save ini file to user home directory
    try {
      // The ini is written last, after the server ID filename has been set.
      setup.store(new FileOutputStream(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory() 
          + setup.getDominoDataDirectory() + "pm.ini"), "Domino Advanced Setup INI File");
    } catch(IOException e) {
      log.err("LinuxVserverPartitionMaker.makePartition2(advanced): Failed to save ini file!");
      return null;
    }
    // the caller runs this command
    log.msg("LinuxVserverPartitionMaker.makePartition2(advanced): New partition created. The partition maker script will run now.");
    log.dbg("LinuxVserverPartitionMaker.makePartition2(advanced): pm_cmd: " + pm_cmd[0]);
    // Returning pm_cmd rather than running it leaves the partition-maker step to the caller; null
    // is returned on every earlier failure.
    return pm_cmd;
  }
  
  /**
   * Shares its first steps with the advanced overload but runs the partition-maker script itself.
   * Failures of user creation, file saves or the script all return null.
   */
  @Override
  public synchronized String[] makePartition2(DominoEasySetup setup) {
    // prepare strings to run commands
    long punid = Long.parseLong(setup.getPartitionUNID());
      // configure vserver
      try {
        // As in the advanced overload, a configuration failure is only logged.
        configureVserver(calculateVserverHome(punid));
      } catch(IOException ioe) {
        log.err("LinuxVserverPartitionMaker.makePartition2(advanced): Failed to configure vserver: ", ioe);
      }
      // Each value is its own array element, so no shell quoting is needed; suexec runs the script
      // as root inside the vserver.
      String[] pm_cmd = {Props.getString("cmd.vserver"), calculateVserverId(punid), Props.getString("cmd.vserver.suexec"), "root", Props.getString("pm.setup.pm"), setup.getOSUserID(), Props.getString("pm.setup.user.password"), setup.getUserHomeDirectory(), setup.getDominoDataDirectory()};
      // The debug line below logs only the first five elements, which leaves the password out.
      String[] user_cmd = {Props.getString("cmd.vserver"), calculateVserverId(punid), Props.getString("cmd.vserver.suexec"), "root", Props.getString("pm.setup.user"), setup.getOSUserID(), Props.getString("pm.setup.user.password"), setup.getUserHomeDirectory(), setup.getDominoDataDirectory()};

      log.dbg("User creation command:" + user_cmd[0] + " " + user_cmd[1] + " " + user_cmd[2] + " " + user_cmd[3] + " " + user_cmd[4]);

      log.msg("LinuxVserverPartitionMaker.makePartition2(easy): Creating new OS User");
      try {

        // Exit codes are handled as in the advanced overload.
        NProcess p = NRuntime.getRuntime().exec(user_cmd);
        p.waitFor();
        // 9 should be user already exist
        if(p.exitValue() == 9) {
          log.msg("UnixPartitionMaker.makePartition2(easy): User already exists!");
        } else if(p.exitValue() != 0) {
          log.err("LinuxVserverPartitionMaker.makePartition2(easy): Failed to create new OS user: exit code: " + p.exitValue());
          return null;
        }
      } catch (IOException ioe) {
        log.err("LinuxVserverPartitionMaker.makePartition2(easy): IOException :" + ioe.getMessage());
        return null;
      } catch (InterruptedException ie) {
        log.err("LinuxVserverPartitionMaker.makePartition2(easy): InterruptedException :" + ie.getMessage());
        return null;
      } catch (UnixRuntimeException ure) {
      log.err("LinuxVserverPartitionMaker.makePartition2(easy): ", ure);
      return null;
    }
      // CERTIFIER ID
      if(!setup.isCertifierID()) {
        // A false flag means the setup carries the certifier ID bytes; they are written to the
        // data directory and the filename is pointed at that copy.
        setup.setCertifierIDFilename(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory() 
            + setup.getDominoDataDirectory() + "pm_cert.id");
        if(!FileUtil.saveFile(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory()
            + setup.getDominoDataDirectory() + "pm_cert.id",
            setup.getCertifierIDFile())) {
          log.err("LinuxVserverPartitionMaker.makePartition2(easy): Failed to save certifier id file!");
          return null;
        }
      }
      // ADMINISTRATOR ID
      if(!setup.isAdministratorID()) {
          // Same rule as for the certifier ID, written as pm_admin.id.
          setup.setAdministratorIDFilename(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory() 
              + setup.getDominoDataDirectory() + "pm_admin.id");
          if(!FileUtil.saveFile(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory()
              + setup.getDominoDataDirectory() + "pm_admin.id",
              setup.getAdministratorIDFile())) {
            log.err("LinuxVserverPartitionMaker.makePartition2(easy): Failed to save administrator id file!");
            return null;
          }
        }
      // SERVER ID
      if(!setup.isServerID()) {
        // Same rule again, written as pm_server.id, as in advanced mode.
        setup.setServerIDFilename(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory() 
            + setup.getDominoDataDirectory() + "pm_server.id");
        if(!FileUtil.saveFile(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory()
            + setup.getDominoDataDirectory() + "pm_server.id",
            setup.getServerIDFile())) {
          log.err("LinuxVserverPartitionMaker.makePartition2(easy): Failed to save server id file!");
          return null;
        }
      }
      // save ini file to user home directory
      try {
        // Called after all three ID filenames have been set.
        setup.store(new FileOutputStream(calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory()
            + setup.getDominoDataDirectory() + "pm.ini"), "Domino Easy Setup INI File");
      } catch(IOException e) {
        log.err("LinuxVserverPartitionMaker.makePartition2(easy): Failed to save ini file!");
        return null;
      }
      
      // run pm
      log.msg("LinuxVserverPartitionMaker.makePartition2(easy): New partition created. The partition maker script will run now.");
      log.dbg("LinuxVserverPartitionMaker.makePartition2(easy): pm_cmd: " + pm_cmd[0]);

      // The same concatenation rule as the ID paths applies, so the log sits beside pm.ini in the
      // data directory.
      String pmlog = calculateVserverHome(punid) + File.separator + setup.getUserHomeDirectory()
      + setup.getDominoDataDirectory() + "pm.log";

      try {
        // pmlog is passed as the second argument, along with the script command.
        NProcess p = NRuntime.getRuntime().exec(pm_cmd,pmlog,null,null);
        p.waitFor();
        // Any non-zero exit returns null, without logging.
        if(p.exitValue() == 0) {
          // success
        } else {
          // failure
          return null;
        }
      } catch (IOException ioe) {
        log.err("LinuxVserverPartitionMaker.makePartition2(easy): IOException :" + ioe.getMessage());
        return null;
      } catch (InterruptedException ie) {
        log.err("LinuxVserverPartitionMaker.makePartition2(easy): InterruptedException :" + ie.getMessage());
        return null;
      } catch (UnixRuntimeException ure) {
        log.err("LinuxVserverPartitionMaker.makePartition2(easy): ", ure);
        return null;
      }
      // Since the script has already run, the caller gets a command that prints its log.
      return new String[] {"cat", pmlog};
  }

}
