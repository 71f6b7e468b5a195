/*
 * Removes IPC resources for a user, optionally limited by type.
 */
package com.Elbero.jdi.system;

import java.io.IOException;

public interface IpcsRemover {

    public boolean ipcrm (String uid) throws IOException;
    public boolean ipcrm (int type, String uid) throws IOException;
}
