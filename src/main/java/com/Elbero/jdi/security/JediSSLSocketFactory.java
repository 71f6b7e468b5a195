/*
 * Builds a fresh TLS context for every socket. getContext loads the JKS key store from disk,
 * unlocks the private key and leaves trust to the JVM defaults. createServerSocket uses the
 * inherited flag as the client-certificate requirement and then resets it to true, so clearing the
 * flag affects only the next server socket. createSocket uses the same key material for client
 * connections.
 */
package com.Elbero.jdi.security;

import com.Elbero.joes2.SocketFactory;
import com.Elbero.util.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * TLS sockets for the daemon's TLS ports and for SSLJediTextClient. The key pair comes from a JKS
 * key store; the peers are trusted through the JVM default trust store, which both callers set
 * with the javax.net.ssl.trustStore system property. The flag (set by the constructors) means
 * that a server socket requires a client certificate.
 */
public class JediSSLSocketFactory extends SocketFactory {

    public final static String SUN_KEYSTORE_FACTORY = "SunX509";

    private String keyStore = null;
    private String keyStorePassword = null;
    private String password = null;

    /** The store and the key share one password. */
    public JediSSLSocketFactory(String keystore, String password) {
        this(keystore, password, password);
    }

    public JediSSLSocketFactory(String keystore, String keyStorePassword, String certpassword) {
        this.keyStore = keystore;
        this.keyStorePassword = keyStorePassword;
        this.password = certpassword;
        setFlag(true);
    }

    /**
     * Built anew on every call, so the key store file is read again for each socket and a replaced
     * file takes effect on the next one.
     */
    private SSLContext getContext() throws IOException, GeneralSecurityException {
        SSLContext ctx = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(SUN_KEYSTORE_FACTORY);
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, keyStorePassword.toCharArray());
        } finally {
            in.close();
        }
        // Uses the key password, not the store password; with the three-argument constructor the
        // two can differ.
        kmf.init(ks, password.toCharArray());
        // null trust managers: the JVM default trust (javax.net.ssl.trustStore)
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        try {
            SSLServerSocket sss = (SSLServerSocket) getContext().getServerSocketFactory().createServerSocket(port);
            // Applies the current flag before the reset below. Set it to false beforehand to
            // accept clients without certificates on this one socket.
            sss.setNeedClientAuth(isFlag());
            setFlag(true);
            return sss;
        } catch (GeneralSecurityException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED " + e.getClass().getName() + ": ", e);
        }
        // Reached only after a GeneralSecurityException, which is logged. The caller then gets
        // null instead of an exception, unlike with createSocket.
        return null;
    }

    public Socket createSocket(String host, int port) throws IOException {
        try {
            return getContext().getSocketFactory().createSocket(host, port);
        } catch (GeneralSecurityException e) {
            log.err("JediSSLSocketFactory.createSocket(): UNEXPECTED " + e.getClass().getName() + ": ", e);
            throw new IOException(e.getMessage());
        }
    }
}
