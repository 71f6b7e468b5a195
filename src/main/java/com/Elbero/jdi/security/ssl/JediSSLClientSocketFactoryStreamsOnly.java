/*
 * Builds JSSE socket factories from in-memory JKS key store and trust store bytes and their
 * passwords, which the constructors store through the setters. createSocket asks the synchronized
 * getSocketFactory for a fresh TLS SSLSocketFactory and then connects to the host and port. That
 * factory's trust manager wraps the default X509 one together with the confirmation callback.
 * createServerSocket builds its own TLS context from the key store alone, applies the inherited
 * client-authentication flag, and then sets that flag back to true. The trust store is parsed once
 * and cached, while the key store is parsed again on every call.
 */
package com.Elbero.jdi.security.ssl;

import com.Elbero.joes2.SocketFactory;
import com.Elbero.util.log;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Creates TCP stream sockets secured with SSL, using the SSLContext and
 * SSLSocketFactory in JSSE.
 */
public class JediSSLClientSocketFactoryStreamsOnly extends SocketFactory {
    /**
     * Default algorithm name, passed both to KeyManagerFactory and to TrustManagerFactory.
     * Whatever name getKeystoreFactory returns must be known to the running JVM's providers, or
     * getInstance throws NoSuchAlgorithmException.
     */
    public static final String SUN_KEYSTORE_FACTORY = "SunX509";
    /**
     * Alternative algorithm name, chosen only through setKeystoreFactory; nothing in this class
     * switches to it by itself.
     */
    public static final String IBM_KEYSTORE_FACTORY = "IbmX509";
    private String keystoreFactory = SUN_KEYSTORE_FACTORY;
    /**
     * Parsed trust store, built lazily on the first getSocketFactory call and reused afterwards.
     * Later calls to setTrustStore or setTrustStorePassword therefore do not change the trust used
     * by client sockets from this instance.
     */
    private KeyStore ts = null;
    /**
     * Raw JKS bytes kept by reference, so changes to the caller's array after setKeyStore show up
     * in the next socket built.
     */
    private byte[] keyStore = null;
    /**
     * Private key password given to KeyManagerFactory.init. It must be non-null whenever a socket
     * is created, because toCharArray is called on it.
     */
    private String password = null;
    private byte[] trustStore = null;
    private String keyStorePassword = null;
    private String trustStorePassword = null;
    /**
     * Handed to each new client trust manager and read on every getSocketFactory call, so
     * setConfirmation affects only sockets created afterwards.
     */
    private Confirmation confirmation = new DefaultConfirmation();

    /**
     * SSLSocketFactory constructor. The keyStore provides the certificates and
     * the private key used to initialize the socket. The private key password
     * is empty and no trustStore is set.
     * 
     * @param keyStore
     *            the keystore contents.
     * @param keyStorePasswd
     *            the keyStore password.
     */
    public JediSSLClientSocketFactoryStreamsOnly(byte[] keyStore, String keyStorePasswd) {
        // Delegates with an empty private key password, no trust store (later loaded as an empty
        // JKS store) and an empty trust store password. Client authentication for server sockets
        // ends up true through the five-argument constructor.
        this(keyStore, keyStorePasswd, "", null, "");
    }

    /**
     * SSLSocketFactory constructor. The keyStore provides the certificates and
     * the private key used to initialize the socket. No trustStore is set.
     * 
     * @param keyStore
     *            the keystore contents.
     * @param keyStorePasswd
     *            the keyStore password.
     * @param serverKeyPasswd
     *            the private key password.
     */
    public JediSSLClientSocketFactoryStreamsOnly(byte[] keyStore, String keyStorePasswd, String serverKeyPasswd) {
        // The trust store stays null and its password empty, so getSocketFactory builds an empty
        // trust store.
        this(keyStore, keyStorePasswd, serverKeyPasswd, null, "");
    }

    /**
     * SSLSocketFactory constructor. The keyStore provides the certificates and
     * the private key used to initialize the socket. The trustStore provides
     * the certificates used to authenticate the server.
     * 
     * @param keyStore
     *            the keystore contents.
     * @param keyStorePasswd
     *            the keyStore password.
     * @param serverKeyPasswd
     *            the private key password.
     * @param trustStore
     *            the truststore contents.
     * @param trustedCertsPasswd
     *            the trustStore password.
     */
    public JediSSLClientSocketFactoryStreamsOnly(byte[] keyStore, String keyStorePasswd, String serverKeyPasswd,
            byte[] trustStore, String trustedCertsPasswd) {
        // Client authentication for server sockets defaults to true here.
        this(keyStore, keyStorePasswd, serverKeyPasswd, trustStore, trustedCertsPasswd, true);
    }

    /**
     * SSLSocketFactory constructor. The keyStore provides the certificates and
     * the private key used to initialize the socket. The trustStore provides
     * the certificates used to authenticate the server.
     * 
     * @param keyStore
     *            the keystore contents.
     * @param keyStorePasswd
     *            the keyStore password.
     * @param serverKeyPasswd
     *            the private key password.
     * @param trustStore
     *            the truststore contents.
     * @param trustedCertsPasswd
     *            the trustStore password.
     * @param need_client_auth
     *            whether server sockets require client authentication.
     */
    public JediSSLClientSocketFactoryStreamsOnly(byte[] keyStore, String keyStorePasswd, String serverKeyPasswd,
            byte[] trustStore, String trustedCertsPasswd, boolean need_client_auth) {
        // Values are only stored; nothing is parsed or checked until a socket is created, so bad
        // bytes or passwords surface then as exceptions.
        setKeyStore(keyStore);
        setKeyStorePassword(keyStorePasswd);
        setPassword(serverKeyPasswd);
        setTrustStore(trustStore);
        setTrustStorePassword(trustedCertsPasswd);
        setFlag(need_client_auth);
    }

    /**
     * Constructs a SSL Client Socket Factory based on the configuration
     * properties.
     */
    public JediSSLClientSocketFactoryStreamsOnly(Properties config, byte[] keyStore, byte[] trustStore) {
        // Client authentication defaults to true, matching the byte-array constructors.
        this(config, true, keyStore, trustStore);
    }

    /**
     * Constructs a SSL Client Socket Factory based on the configuration
     * properties. The client_auth parameter indicates if server sockets
     * require the client's certificate.
     */
    public JediSSLClientSocketFactoryStreamsOnly(Properties config, boolean client_auth, byte[] keyStore,
            byte[] trustStore) {
        setKeyStore(keyStore);
        // getProperty returns null for a missing key. A null key store or private key password
        // later makes toCharArray throw NullPointerException, which createServerSocket lets escape
        // and getSocketFactory wraps in an IOException.
        setKeyStorePassword(config.getProperty("ssl.keystore.storepass"));
        setPassword(config.getProperty("ssl.keystore.cert.password"));
        setTrustStore(trustStore);
        // A missing ssl.truststore.storepass likewise gives null, and getSocketFactory converts
        // that password even when no trust store bytes were given.
        setTrustStorePassword(config.getProperty("ssl.truststore.storepass"));
        setFlag(client_auth);
    }

    /**
     * Creates a TCP server socket.
     * 
     * @param port
     *            TCP port
     * @return The created socket, or null if the SSL setup failed.
     * @throws IOException
     *             if an I/O error occurs.
     */
    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        try {
            SSLServerSocketFactory ssf = null;
            // set up key manager to do server authentication
            SSLContext ctx = SSLContext.getInstance("TLS");
            // The same algorithm name serves the key managers here and the trust managers in
            // getSocketFactory.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeystoreFactory());
            KeyStore ks = KeyStore.getInstance("JKS");
            // Always read as JKS. A wrong store password or corrupt bytes make load throw
            // IOException, which is not caught below and reaches the caller instead of producing a
            // null return.
            ks.load(new ByteArrayInputStream(getKeyStore()), getKeyStorePassword().toCharArray());
            kmf.init(ks, getPassword().toCharArray());
            // Null trust managers and a null random source make JSSE use its installed defaults,
            // so server sockets use neither the confirmation callback nor this object's trust
            // store.
            ctx.init(kmf.getKeyManagers(), null, null);
            ssf = ctx.getServerSocketFactory();
            SSLServerSocket sss = (SSLServerSocket) ssf.createServerSocket(port);
            // if client authentication is required
            sss.setNeedClientAuth(isFlag());
            // reset the flag to its default
            setFlag(true);
            // Since the flag is now true again, a caller wanting another server socket without
            // client authentication must call setFlag(false) before each createServerSocket call.
            return sss;
        } catch (NoSuchAlgorithmException e) {
            // Each security setup failure is only logged and control falls through to return null,
            // so callers must check for null.
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED NoSuchAlgorithmException: ", e);
        } catch (CertificateException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED CertificateException: ", e);
        } catch (UnrecoverableKeyException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED UnrecoverableKeyException: ", e);
        } catch (KeyManagementException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED KeyManagementException: ", e);
        } catch (KeyStoreException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED KeyStoreException: ", e);
        }
        return null;
    }

    /**
     * Creates a TCP client socket.
     * 
     * @param host
     *            TCP server address.
     * @param port
     *            TCP server port.
     * @return The created socket.
     * @throws IOException
     *             if an I/O error occurs.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // A new SSLContext and factory are built for every client socket, so the trust manager
        // carries this socket's host and port as its alias.
        SSLSocketFactory factory = getSocketFactory(host, port);
        if (factory == null) // can't create a socket
        {
            return null;
        }
        // Opens the TCP connection; JSSE runs the TLS handshake, and with it the trust decision,
        // on the first I/O or an explicit startHandshake.
        return factory.createSocket(host, port);
    }

    /**
     * Returns a callback for certificate's confirmation.
     * 
     * @return a confirmation callback.
     */
    public Confirmation getConfirmation() {
        return confirmation;
    }

    /**
     * Returns the certificates and the private key used to initialize the
     * socket.
     * 
     * @return The keystore file contents.
     */
    public byte[] getKeyStore() {
        return keyStore;
    }

    /**
     * Returns the keyStore password.
     * 
     * @return The keyStore password.
     */
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * Returns the private key password.
     * 
     * @return The private key password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Synchronized so that concurrent callers cannot both create and load the cached ts store; the
     * key managers and the context are still rebuilt on every call. The method either returns a
     * factory or throws, since every exception, runtime ones included, is wrapped in an
     * IOException that keeps only the message.
     */
    private synchronized SSLSocketFactory getSocketFactory(String host, int port) throws IOException {
        SSLSocketFactory factory = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(getKeystoreFactory());
            // Initiate the key store
            char[] passphrase = getKeyStorePassword().toCharArray();
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeystoreFactory());
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(new ByteArrayInputStream(getKeyStore()), passphrase);
            // The key store password came from passphrase, while the private key inside it is
            // recovered with the separate getPassword value.
            kmf.init(ks, getPassword().toCharArray());
            // Initiate the trust store
            char[] tpassphrase = getTrustStorePassword().toCharArray();
            // Only the first call builds ts; with no trust store bytes it becomes an empty
            // in-memory store through load(null, null).
            if (ts == null) {
                ts = KeyStore.getInstance("JKS");
                if (getTrustStore() == null) {
                    ts.load(null, null);
                } else {
                    try {
                        ts.load(new ByteArrayInputStream(getTrustStore()), tpassphrase);
                    } catch (FileNotFoundException e) {
                        ts.load(null, null);
                    }
                }
            }
            // Reinitialized from ts on every call, so any entries ts has gained since the previous
            // call are seen by the new default trust manager.
            tmf.init(ts);
            /*
             * Wraps the default X509 trust manager in a JediClientTrustManager
             * that uses the confirmation callback for certificates.
             */
            JediClientTrustManagerStreamsOnly jctm = new JediClientTrustManagerStreamsOnly(ts,
                    (X509TrustManager) tmf.getTrustManagers()[0], getTrustStorePassword().toCharArray(), getConfirmation());
            jctm.setAlias("jedi://" + host + ":" + port);
            // Only jctm is installed, so the default trust manager from tmf is reached only
            // through it; each context gets its own new SecureRandom.
            ctx.init(kmf.getKeyManagers(), new TrustManager[] { jctm }, new SecureRandom());
            factory = ctx.getSocketFactory();
            return factory;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the trusted certificates used by the client to authenticate the
     * server.
     * 
     * @return The keystore file contents.
     */
    public byte[] getTrustStore() {
        return trustStore;
    }

    /**
     * Returns the trustStore password.
     * 
     * @return The trustStore password.
     */
    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    /**
     * Sets the callback to be used for certificate's confirmation.
     * 
     * @param newConfirmation
     *            a confirmation callback.
     */
    public void setConfirmation(Confirmation newConfirmation) {
        confirmation = newConfirmation;
    }

    /**
     * Sets the certificates and the private key used to initialize the
     * socket.
     * 
     * @param newKeyStore
     *            The keystore file contents.
     */
    public void setKeyStore(byte[] newKeyStore) {
        keyStore = newKeyStore;
    }

    /**
     * Sets the keyStore password.
     * 
     * @param newKeyStorePassword
     *            The keyStore password.
     */
    public void setKeyStorePassword(String newKeyStorePassword) {
        keyStorePassword = newKeyStorePassword;
    }

    /**
     * Sets the private key password.
     * 
     * @param newPassword
     *            The private key password.
     */
    public void setPassword(String newPassword) {
        password = newPassword;
    }

    /**
     * Sets the trusted certificates used by the client to authenticate the
     * server.
     * 
     * @param newTrustStore
     *            The keystore file contents.
     */
    public void setTrustStore(byte[] newTrustStore) {
        trustStore = newTrustStore;
    }

    /**
     * Sets the trustStore password.
     * 
     * @param newTrustStorePassword
     *            The trustStore password.
     */
    public void setTrustStorePassword(String newTrustStorePassword) {
        trustStorePassword = newTrustStorePassword;
    }

    /**
     * @return Returns the keystoreFactory.
     */
    public String getKeystoreFactory() {
        return keystoreFactory;
    }

    /**
     * @param newKeystoreFactory The keystoreFactory to set.
     */
    public void setKeystoreFactory(String newKeystoreFactory) {
        // Takes effect on the next socket creation, because both factory methods look the name up
        // each time.
        keystoreFactory = newKeystoreFactory;
    }

}
