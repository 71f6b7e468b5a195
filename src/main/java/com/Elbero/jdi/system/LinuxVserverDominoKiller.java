/*
 * Same shutdown flow as DominoKiller, but scoped to a vserver id, with the process and IPC helpers
 * created once per instance.
 */
package com.Elbero.jdi.system;

import java.io.IOException;
import java.util.Vector;

public class LinuxVserverDominoKiller {

    private LinuxVserverProcessKiller lvpk = new LinuxVserverProcessKiller();
    private LinuxVserverIpcsRemover lvir = new LinuxVserverIpcsRemover();

    public LinuxVserverDominoKiller() {
    }
    public boolean exists(String uid, String identification, String vserverId) throws IOException {
        return this.lvpk.exists(uid, identification, vserverId);
    }
    public Vector listProcesses(String uid, String identification, String vserverId) throws IOException {
        return this.lvpk.list(uid, identification, vserverId);
    }
    public boolean shutDown(String uid, String identification, String vserverId) throws IOException
    {
        boolean kill_ok = false;
        // Kill is tried up to ten times back to back with no pause, stopping at the first success;
        // IPC removal runs either way.
        for (int i=0; i<10; i++) {
            kill_ok = this.lvpk.kill(uid, identification, vserverId);
            if (kill_ok) break;
        }
        boolean remove_ok = this.lvir.ipcrm(uid, vserverId);
        return (kill_ok && remove_ok);
    }
}
