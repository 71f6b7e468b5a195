/*
 * Builds TLS sockets from JKS key and trust stores named by file path, with passwords held as
 * strings. Client sockets come from a fresh SSLContext per call. Its trust manager is a
 * JediClientTrustManager that wraps the default trust manager built from a cached trust store, so
 * unverifiable servers trigger the Confirmation. Accepted certificates are written back to the
 * trust store file. Server sockets load only the key store, and whether they require client
 * authentication follows the inherited flag.
 */
package com.Elbero.jdi.security.ssl;

import com.Elbero.joes2.SocketFactory;
import com.Elbero.util.log;

import java.io.FileInputStream;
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

public class JediSSLClientSocketFactory extends SocketFactory {
    
    /**
     * Algorithm names passed to both KeyManagerFactory.getInstance and
     * TrustManagerFactory.getInstance.
     */
    public final static String SUN_KEYSTORE_FACTORY = "SunX509";
    public final static String IBM_KEYSTORE_FACTORY = "IbmX509";
    
    private String keystoreFactory = SUN_KEYSTORE_FACTORY;
    
    /**
     * Loaded on the first client socket and then reused, so certificates the trust manager adds
     * stay available to later connections from this factory.
     */
    private KeyStore ts = null;
    private String keyStore = null;
    private String password = null;
    private String trustStore = null;
    private String keyStorePassword = null;
    private String trustStorePassword = null;
    private Confirmation confirmation = new DefaultConfirmation();
    
    public JediSSLClientSocketFactory(String keystore, String kspassword) {
        // The certificate password, trust store path and trust store password default to empty
        // strings, and the flag defaults to true.
        this(keystore, kspassword, "", "", "");
    }
    
    public JediSSLClientSocketFactory(String keystore, String keyStorePassword, String certpassword) {
        this(keystore, keyStorePassword, certpassword, "", "");
    }
    
    public JediSSLClientSocketFactory(String keystore, String kspassword, String certpassword, String trustStore, String tspassword) {
        this(keystore, kspassword, certpassword, trustStore, tspassword, true);
    }
    
    public JediSSLClientSocketFactory(String keystore, String kspassword, String certpassword, String trustStore, String tspassword, boolean flag) {
        setKeyStore(keystore);
        setKeyStorePassword(kspassword);
        setPassword(certpassword);
        setTrustStore(trustStore);
        setTrustStorePassword(tspassword);
        setFlag(flag);
    }
    
    public JediSSLClientSocketFactory(Properties props) {
        this(props, true);
    }
    
    public JediSSLClientSocketFactory(Properties props, boolean flag) {
        // A missing key leaves its field null. Socket creation then fails when that value is
        // converted to a char array.
        setKeyStore(props.getProperty("ssl.keystore"));
        setKeyStorePassword(props.getProperty("ssl.keystore.storepass"));
        setPassword(props.getProperty("ssl.keystore.cert.password"));
        setTrustStore(props.getProperty("ssl.truststore"));
        setTrustStorePassword(props.getProperty("ssl.truststore.storepass"));
        setFlag(flag);
    }
    
    public ServerSocket createServerSocket(int port) throws IOException {
        try {
            SSLServerSocketFactory ssf = null;
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeystoreFactory());
            KeyStore ks = KeyStore.getInstance("JKS");
            // The key store password unlocks the file, and the certificate password unlocks the
            // private key in initialize below.
            ks.load(new FileInputStream(getKeyStore()), getKeyStorePassword().toCharArray());
            kmf.init(ks, getPassword().toCharArray());
            // A null trust manager array makes the context use the default trust managers, so the
            // prompt never applies to server sockets.
            ctx.init(kmf.getKeyManagers(), null, null);
            ssf = ctx.getServerSocketFactory();
            SSLServerSocket sss = (SSLServerSocket) ssf.createServerSocket(port);
            sss.setNeedClientAuth(isFlag());
            // The flag is reset to true after each use, so a false value applies only to the next
            // server socket.
            setFlag(true);
            return sss;
        } catch (NoSuchAlgorithmException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED NoSuchAlgorithmException: ", e);
        } catch (CertificateException ce) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED CertificateException: ", ce);
        } catch (UnrecoverableKeyException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED UnrecoverableKeyException: ", e);
        } catch (KeyManagementException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED KeyManagementException: ", e);
        } catch (KeyStoreException e) {
            log.err("JediSSLSocketFactory.createServerSocket(): UNEXPECTED KeyStoreException: ", e);
        }
        // Reached only after one of the listed exceptions has been logged. Callers must handle a
        // null socket.
        return null;
    }
    
    public Socket createSocket(String host, int port) throws IOException {
        // Builds a new context for every call, so a change to the key store file or passwords
        // takes effect on the next socket.
        SSLSocketFactory factory = getSocketFactory(host, port);
        if (factory == null)
            return null;
        return factory.createSocket(host, port);
    }
    
    public Confirmation getConfirmation() {
        return confirmation;
    }
    
    public String getKeyStore() {
        return keyStore;
    }
    
    public String getKeyStorePassword() {
        return keyStorePassword;
    }
    
    public String getPassword() {
        return password;
    }
    
    /**
     * Synchronized so concurrent callers do not both create and load the shared trust store.
     */
    private synchronized SSLSocketFactory getSocketFactory(String host, int port) throws IOException {
        SSLSocketFactory factory = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(getKeystoreFactory());
            char[] passphrase = getKeyStorePassword().toCharArray();
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeystoreFactory());
            KeyStore ks = KeyStore.getInstance("JKS");
            try (FileInputStream kin = new FileInputStream(getKeyStore())) {ks.load(kin, passphrase);}
            kmf.init(ks, getPassword().toCharArray());
            char[] tpassphrase = getTrustStorePassword().toCharArray();
            // The trust store file is read only once. Later calls reuse the in-memory copy,
            // including entries added at runtime.
            if (ts == null) {
                ts = KeyStore.getInstance("JKS");
                // If the file cannot be opened, an empty store is created instead, so the first
                // server is always prompted about.
                try (FileInputStream tin = new FileInputStream(getTrustStore())) {ts.load(tin, tpassphrase);}
                catch (FileNotFoundException fnfex) {ts.load(null, null);}
            }
            tmf.init(ts);
            // Only the first trust manager from the factory is used, and it is cast to
            // X509TrustManager. The trust store path and password let accepted chains be saved
            // back to the same file.
            JediClientTrustManager jctm = new JediClientTrustManager(ts, (X509TrustManager)tmf.getTrustManagers()[0], getTrustStore(), getTrustStorePassword().toCharArray(), getConfirmation());
            jctm.setAlias("jedi://"+host+":"+port);
            ctx.init(kmf.getKeyManagers(), new TrustManager[] { jctm }, new SecureRandom());
            factory = ctx.getSocketFactory();
            return factory;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }
    
    public String getTrustStore() {
        return trustStore;
    }
    
    public String getTrustStorePassword() {
        return trustStorePassword;
    }
    
    public void setConfirmation(Confirmation newConfirmation) {
        confirmation = newConfirmation;
    }
    
    public void setKeyStore(String newKeyStore) {
        keyStore = newKeyStore;
    }
    
    public void setKeyStorePassword(String newKeyStorePassword) {
        keyStorePassword = newKeyStorePassword;
    }
    
    public void setPassword(String newPassword) {
        password = newPassword;
    }
    
    public void setTrustStore(String newTrustStore) {
        trustStore = newTrustStore;
    }
    
    public void setTrustStorePassword(String newTrustStorePassword) {
        trustStorePassword = newTrustStorePassword;
    }

    /**
     * Defaults to SunX509. A change affects only sockets created afterwards, because each creation
     * looks the value up again.
     */
    public String getKeystoreFactory() {
        return keystoreFactory;
    }

    public void setKeystoreFactory(String keystoreFactory) {
        this.keystoreFactory = keystoreFactory;
    }
}
