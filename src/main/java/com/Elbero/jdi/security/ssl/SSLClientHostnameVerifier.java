/*
 * Supplies a JSSE HostnameVerifier whose verify returns true whatever host name or session it
 * receives.
 */
package com.Elbero.jdi.security.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class SSLClientHostnameVerifier implements HostnameVerifier {
    
    @Override
    public boolean verify(String hostname, SSLSession session) {

        // Accepts every host name.
        return true;

    }
    
}
