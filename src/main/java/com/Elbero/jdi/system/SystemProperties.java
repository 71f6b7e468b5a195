/*
 * Supplies the default command names, parameters and column positions that the Unix process killer
 * and IPC remover read through Props keys, plus two checks that report whether the keys those
 * operations need are present. Every key is put in the constructor, so on a fresh instance both
 * checks return true unless entries are later removed or replaced with null-free defaults.
 */
package com.Elbero.jdi.system;

import java.io.IOException;
import java.util.Properties;

public class SystemProperties extends Properties {

    public SystemProperties() {

        super();
        put("ipcs.remover", "com.Elbero.jdi.system.UnixIpcsRemover");

        put("cmd.rm", "/bin/rm -f");
        // The second put of cmd.su replaces this value, so the effective default is "su - ".
        put("cmd.su", "/usr/bin/su -"); // overridden below

        put("cmd.kill", "kill");
        put("cmd.kill.param", "-9");

        put("cmd.ipcrm", "ipcrm");
        put("cmd.ipcrm.param.semaphores", "sem");
        put("cmd.ipcrm.param.sharedmem", "shm");
        put("cmd.ipcrm.param.msgqueue", "msg");

        put("cmd.ps", "ps");
        // The leading space is removed by trim() in UnixProcessKiller.list before ps is run.
        put("cmd.ps.param", " -fu");
        put("cmd.ps.PID-position", "1");

        put("cmd.ipcs", "ipcs");
        put("cmd.ipcs.param.semaphores", "-s");
        put("cmd.ipcs.param.sharedmem", "-m");
        put("cmd.ipcs.param.msgqueue", "-q");

        put("cmd.ipcs.ShmID-position", "1");
        put("cmd.ipcs.Owner-position", "2");

        put("cmd.ipcs.msgquid-position", "1");
        
        put("cmd.su", "su - ");
        
        put("cmd.diskspace", "df");
        
        put("cmd.vserver","vserver");
        put("cmd.vserver.exec","exec");
        
        put("win.srvstop.delay", "10");
    }

    /**
     * Returns true only when all five kill and ps keys are non-null; the &= chain checks every key
     * rather than stopping at the first missing one.
     */
    public boolean checkToKill() throws IOException {

        boolean returnValue = true;

        returnValue &= (getProperty("cmd.kill")!=null);
        returnValue &= (getProperty("cmd.kill.param")!=null);
        returnValue &= (getProperty("cmd.ps")!=null);
        returnValue &= (getProperty("cmd.ps.param")!=null);
        returnValue &= (getProperty("cmd.ps.PID-position")!=null);

        return returnValue;
    }

    /**
     * Only the shared-memory and semaphore keys are checked; the message-queue keys, used by
     * freeAllMessageQueues, are not part of this test.
     */
    public boolean checkToRemove() throws IOException {

        boolean returnValue = true;

        returnValue &= (getProperty("cmd.ipcrm")!=null );
        returnValue &= (getProperty("cmd.ipcrm.param.semaphores","sem")!=null);
        returnValue &= (getProperty("cmd.ipcrm.param.sharedmem", "shm")!=null);

        returnValue &= (getProperty("cmd.ipcs")!=null);
        returnValue &= (getProperty("cmd.ipcs.param.semaphores")!=null);
        returnValue &= (getProperty("cmd.ipcs.param.sharedmem")!=null);

        returnValue &= (getProperty("cmd.ipcs.ShmID-position")!=null);
        returnValue &= (getProperty("cmd.ipcs.Owner-position")!=null);

        return returnValue;
    }   

}
