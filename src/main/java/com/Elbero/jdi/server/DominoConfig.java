/*
 * Adds runtime state to a partition configuration: its ACL, the attached NProcess with input and
 * output streams, and an OS root path. isUp counts the partition as up only while a process is
 * attached and the inherited status is 2. uptime measures from the inherited startup time only in
 * that state. getNotesdataPath normalizes the inherited path to end with the platform separator.
 */
package com.Elbero.jdi.server;

import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.jdi.ipconfig.IPAddress;
import com.Elbero.jdi.security.Acl;
import com.Elbero.runtime.NProcess;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Partition configuration.
 */

public class DominoConfig extends PartitionConfig {
    private Acl acl = null;
    private NProcess process = null;
    /**
     * The streams are set independently of process; nothing here ties them to the attached
     * process, so callers must keep them consistent.
     */
    private InputStream processInputStream = null;
    private OutputStream processOutputStream = null;
    private String osRootPath = "";

    /** Default constructor.
     */

    public DominoConfig() {
    }

    /** Constructor. Creates a partition configuration class.
     */

    public DominoConfig(int type, long unid, String id, String uid, String notesdataPath, String startupCmd, String passwd,
            String processPrefix, String shared_dir, IPAddress address, String dominoVersion) {
        super(type, unid, id, uid, notesdataPath,
                startupCmd, passwd,
                processPrefix, shared_dir, address, dominoVersion);
    }

    /** Constructor. Creates a partition configuration class based on the configuration passed as argument.
     * 
     * @param config
     */

    public DominoConfig(PartitionConfig config) {
        super(config);
        // After the superclass constructor runs, putAll also copies config's own table entries
        // into this object.
        putAll(config);
    }

    /** Obtains the current ACL for this partition.
     */

    public Acl getAcl() {
        return acl;
    }

    /** Obtains the notes.ini path (notesdata), always ending with a file separator.
     */

    @Override
    public String getNotesdataPath() {
        // On Unix, /local/notesdata becomes /local/notesdata/, while /local/notesdata/ is returned
        // unchanged, so repeated calls give the same result.
        if (super.getNotesdataPath().endsWith(File.separator))
            return super.getNotesdataPath();
        else
            return super.getNotesdataPath() + File.separator;
    }

    public String getOsRootPath() {
        return osRootPath;
    }

    /** Obtains the process associated to the partition. The null value means
     * that the partition is down.
     */

    public NProcess getProcess() {
        return process;
    }

    public InputStream getProcessInputStream() {
        return processInputStream;
    }

    public OutputStream getProcessOutputStream() {
        return processOutputStream;
    }

    public boolean isRunning() {
        return isUp();
    }

    public boolean isUp() {
        if (process == null)
            return false;
        // Status 2 is the only value counted as up; with any other status the partition reports
        // down even while a process is attached.
        if (getStatus() == 2)
            return true;
        return false;
    }

    protected void setAcl(Acl newAcl) {
        acl = newAcl;
    }

    public void setOsRootPath(String newOsRootPath) {
        osRootPath = newOsRootPath;
    }

    public void setProcess(NProcess newProcess) {
        process = newProcess;
    }

    public void setProcessInputStream(InputStream newProcessInputStream) {
        processInputStream = newProcessInputStream;
    }

    public void setProcessOutputStream(OutputStream newProcessOutputStream) {
        processOutputStream = newProcessOutputStream;
    }

    /** Returns the time in milliseconds since startup, or 0 if not running.
     */

    public long uptime() {
        // A stopped partition reports 0 rather than the time since its last start; otherwise the
        // result is milliseconds since the inherited startup time.
        if (!isRunning())
            return 0;
        return System.currentTimeMillis() - getStartuptime();
    }
}
