/*
 * Both overloads prepare a partition in the same order: run the OS user-creation command and wait
 * for it, write any id files the setup does not already name into the home plus data directory,
 * save the setup as pm.ini there, and return the partition maker command for the caller to run.
 * Any failure is logged and yields null, and steps already done stay on disk. The setup object is
 * changed along the way, since each written id file's path is recorded on it before the ini file
 * is stored. Both methods are synchronized on the same instance, so two calls never run at once.
 */
package com.Elbero.jdi.pm;

import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;
import com.Elbero.runtime.NProcess;
import com.Elbero.runtime.NRuntime;
import com.Elbero.runtime.UnixRuntimeException;
import com.Elbero.util.Props;
import com.Elbero.util.log;

import java.io.FileOutputStream;
import java.io.IOException;

public class UnixPartitionMaker implements PartitionMaker {
    /**
     * Creates the OS user, saves the server id file (if needed) and the ini file,
     * and returns the partition maker command to run.
     */
    @Override
    public synchronized String[] makePartition2(DominoAdvancedSetup setup) {
        // This command is only returned, never run here. It takes the same arguments as user_cmd:
        // script, OS user id, configured password, home directory and data directory.
        String[] pm_cmd = {Props.getString("pm.setup.pm"), setup.getOSUserID(), Props.getString("pm.setup.user.password"), setup.getUserHomeDirectory(), setup.getDominoDataDirectory()};
        String[] user_cmd = {Props.getString("pm.setup.user"), setup.getOSUserID(), Props.getString("pm.setup.user.password"), setup.getUserHomeDirectory(), setup.getDominoDataDirectory()};
        // The password element is logged as **** so it does not reach the debug log.
        log.dbg("User creation command:" + user_cmd[0] + " " + user_cmd[1] + " " + "****" + " " + user_cmd[3] + " " + user_cmd[4]);
        log.msg("UnixPartitionMaker.makePartition2(advanced): Creating new OS User");
        try {
            NProcess p = NRuntime.getRuntime().exec(user_cmd);
            // Waits for the user script to end so its exit code can be checked before any files
            // are written.
            p.waitFor();
            // Exit code 9 is taken to mean the user already exists, and the method carries on. Any
            // other nonzero code returns null.
            if (p.exitValue() == 9) log.msg("UnixPartitionMaker.makePartition2(advanced): User already exists!");
            else
            if (p.exitValue() != 0) {
                log.err("UnixPartitionMaker.makePartition2(advanced): Failed to create new OS user.");
                return null;
            }
        } catch (IOException e) {
            log.err("UnixPartitionMaker.makePartition2(advanced): IOException :" + e.getMessage());
            return null;
        } catch (InterruptedException e) {
            log.err("UnixPartitionMaker.makePartition2(advanced): InterruptedException :" + e.getMessage());
            return null;
        } catch (UnixRuntimeException e) {
            log.err("UnixPartitionMaker.makePartition2(advanced): ", e);
            return null;
        }
        if (!setup.isServerID()) {
            // Paths are joined with no separator added, so the data directory must carry its own
            // slashes, e.g. "/home/u" + "/data/" + "pm_server.id" gives
            // "/home/u/data/pm_server.id". The filename is set before saving, so it stays set even
            // if the save fails.
            setup.setServerIDFilename(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_server.id");
            if (!FileUtil.saveFile(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_server.id", setup.getServerIDFile())) {
                log.err("UnixPartitionMaker.makePartition2(advanced): Failed to save server id file!");
                return null;
            }
        }
        // Saving ini file
        try {
            // Runs after the id filenames are set, so the stored ini data holds the paths just
            // written.
            setup.store(new FileOutputStream(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm.ini"), "Domino Advanced Setup INI File");
        } catch (IOException e) {
            log.err("UnixPartitionMaker.makePartition2(advanced): Failed to save ini file!");
            return null;
        }
        log.msg("UnixPartitionMaker.makePartition2(advanced): New partition created. The partition maker script will run now.");
        log.dbg("UnixPartitionMaker.makePartition2(advanced): pm_cmd: " + pm_cmd[0]);
        return pm_cmd;
    }

    /**
     * Creates the OS user, saves the certifier, administrator and server id files
     * (if needed) and the ini file, and returns the partition maker command to run.
     */
    @Override
    public synchronized String[] makePartition2(DominoEasySetup setup) {
        // Built the same way as in the advanced overload. It is returned only if every step below
        // succeeds.
        String[] pm_cmd = {Props.getString("pm.setup.pm"), setup.getOSUserID(), Props.getString("pm.setup.user.password"), setup.getUserHomeDirectory(), setup.getDominoDataDirectory()};
        String[] user_cmd = {Props.getString("pm.setup.user"), setup.getOSUserID(), Props.getString("pm.setup.user.password"), setup.getUserHomeDirectory(), setup.getDominoDataDirectory()};
        log.dbg("User creation command:" + user_cmd[0] + " " + user_cmd[1] + " " + "****" + " " + user_cmd[3] + " " + user_cmd[4]);
        log.msg("UnixPartitionMaker.makePartition2(easy): Creating new OS User");
        try {
            NProcess p = NRuntime.getRuntime().exec(user_cmd);
            p.waitFor();
            if (p.exitValue() == 9) log.msg("UnixPartitionMaker.makePartition2(easy): User already exists!");
            else
            if (p.exitValue() != 0) {
                log.err("UnixPartitionMaker.makePartition2(easy): Failed to create new OS user.");
                return null;
            }
        } catch (IOException e) {
            log.err("UnixPartitionMaker.makePartition2(easy): IOException :" + e.getMessage());
            return null;
        } catch (InterruptedException e) {
            log.err("UnixPartitionMaker.makePartition2(easy): InterruptedException :" + e.getMessage());
            return null;
        } catch (UnixRuntimeException e) {
            log.err("UnixPartitionMaker.makePartition2(easy): ", e);
            return null;
        }
        // Each of the three id files is written only when the setup has none. The first failed
        // save returns null, skipping the later files and the ini, while earlier files remain.
        if (!setup.isCertifierID()) {
            setup.setCertifierIDFilename(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_cert.id");
            if (!FileUtil.saveFile(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_cert.id", setup.getCertifierIDFile())) {
                log.err("UnixPartitionMaker.makePartition2(easy): Failed to save certifier id file!");
                return null;
            }
        }
        if (!setup.isAdministratorID()) {
            setup.setAdministratorIDFilename(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_admin.id");
            if (!FileUtil.saveFile(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_admin.id", setup.getAdministratorIDFile())) {
                log.err("UnixPartitionMaker.makePartition2(easy): Failed to save administrator id file!");
                return null;
            }
        }
        if (!setup.isServerID()) {
            setup.setServerIDFilename(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_server.id");
            if (!FileUtil.saveFile(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm_server.id", setup.getServerIDFile())) {
                log.err("UnixPartitionMaker.makePartition2(easy): Failed to save server id file!");
                return null;
            }
        }
        // Saving ini file
        try {
            setup.store(new FileOutputStream(setup.getUserHomeDirectory() + setup.getDominoDataDirectory() + "pm.ini"), "Domino Easy Setup INI File");
        } catch (IOException e) {
            log.err("UnixPartitionMaker.makePartition2(easy): Failed to save ini file!");
            return null;
        }
        log.msg("UnixPartitionMaker.makePartition2(easy): New partition created. The partition maker script will run now.");
        log.dbg("UnixPartitionMaker.makePartition2(easy): pm_cmd: " + pm_cmd[0]);
        return pm_cmd;
    }

}
