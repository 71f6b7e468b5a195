package com.Elbero.jdi.security.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import sun.security.util.HostnameChecker;

public class SSLClientHostnameVerifier implements HostnameVerifier {
    
    @Override
    public boolean verify(String hostname, SSLSession session) {

        // The peer's certificate must name the host (its DNS or IP alternative names, else its CN).
        try {
            HostnameChecker.getInstance(HostnameChecker.TYPE_TLS).match(hostname, (X509Certificate) session.getPeerCertificates()[0]);
            return true;
        } catch (Exception e) {
            return false;
        }

    }
    
}
