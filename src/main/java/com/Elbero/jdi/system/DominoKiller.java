/*
 * Stops processes matching an identification for a Unix user, then releases that user's IPC
 * resources. Process work goes to UnixProcessKiller; the IPC remover class is chosen at run time
 * from the ipcs.remover property.
 */
package com.Elbero.jdi.system;

import com.Elbero.util.Props;

import java.io.IOException;
import java.util.Vector;

public class DominoKiller {

    public DominoKiller ()
    {
    }
    public boolean exists (String uid, String identification) throws IOException
    {
        UnixProcessKiller uip = new UnixProcessKiller();
        return uip.exists(uid, identification);
    }
    public Vector listProcesses (String uid, String identification) throws IOException
    {
        UnixProcessKiller uip = new UnixProcessKiller();
        return uip.list(uid, identification);
    }
    public boolean shutDown (String uid, String identification) throws IOException
    {
        UnixProcessKiller uip = new UnixProcessKiller();
        boolean kill_ok = uip.kill(uid, identification);
        IpcsRemover uir = null;
        try {
            // Reflection errors are rethrown as IOException naming the cause; ipcrm runs even when
            // the kill failed, and the result is true only if both steps succeed.
            uir = (IpcsRemover) Class.forName(Props.getString("ipcs.remover")).newInstance();            
            if (uir == null) return false;
        } catch (ClassNotFoundException e) {
            throw new IOException("DominoKiller.shutDown(): ClassNotFoundException.");
        } catch (InstantiationException e) {
            throw new IOException("DominoKiller.shutDown(): InstantiationException.");
        } catch (IllegalAccessException e) {
            throw new IOException("DominoKiller.shutDown(): IllegalAccessException.");
        }
        boolean remove_ok = uir.ipcrm(uid);
        return (kill_ok && remove_ok);
    }
}
