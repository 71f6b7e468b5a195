package com.Elbero.certmgr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import java.util.Base64;
import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

/**
 *  Manage certificates using JKS.
 */
public class JKSCertificateManager {
	private KeyStore keyStore;
	private char[] storePass;
	private String keyStoreFilename;
	
	/**
	 * Create a certificate manager with a new empty keyStore.
	 * 
	 * @throws IOException
	 * @throws CertificateException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public JKSCertificateManager() throws IOException, CertificateException,
			KeyStoreException, NoSuchAlgorithmException {
		this((String) null, (char[]) null);
	}
	
	/**
	 * Create a certificate manager by loading an existing keyStore file,
	 * or creating a new empty one if the file does not exist.
	 * 
	 * @throws IOException
	 * @throws CertificateException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public JKSCertificateManager(String keyStoreFilename, char[] storePass) throws IOException,
			CertificateException, KeyStoreException, NoSuchAlgorithmException {
		setKeyStoreFilename(keyStoreFilename);
		setStorePass(storePass);
		
		initKeyStore(keyStoreFilename, storePass);
	}
	
	/**
	 * Create a certificate manager around an already loaded keyStore.
	 */
	public JKSCertificateManager(KeyStore keyStore, char[] storePass) {
		setKeyStore(keyStore);
		setStorePass(storePass);
	}
	
	/**
	 * Compare the two given keystores and return true if they are
	 * identical, false otherwise.
	 * 
	 * @param first 		is the first keystore
	 * @param second 	is the second keystore
	 * 
	 * @return Returns true if the keystores have identical contents.
	 * 
	 * @throws KeyStoreException
	 */
	public static boolean compareKeystores(KeyStore first, KeyStore second) throws KeyStoreException{
		Enumeration faliases = first.aliases();
		Enumeration saliases = second.aliases();
		String alias;
		Certificate fcert;
		Certificate scert;
		Certificate[] fcertc;
		Certificate[] scertc;
		
		// If neither keystore returns aliases they are treated as identical.
		if (faliases == null && saliases == null)
			return(true);
		if (faliases == null || saliases == null)
			return(false);
		// Both hold as many aliases, and for every alias of the first keystore the second
		// holds the same certificate chain (key entries) or the same certificate.
		if (first.size() != second.size())
			return(false);
		while (faliases.hasMoreElements()) {
			alias = (String)faliases.nextElement();
			fcertc = first.getCertificateChain(alias);
			scertc = second.getCertificateChain(alias);
			if (fcertc != null && !Arrays.equals(fcertc, scertc))
				return(false);
			if (fcertc == null) {
				if (scertc != null){
					return false;
				}
				fcert = first.getCertificate(alias);
				scert = second.getCertificate(alias);
				if (fcert != null) {
					if (scert == null)
						return(false);
					if (!fcert.equals(scert))
						return(false);
				}
			}
		}
		return(true);
	}
	
	/**
	 * Export the certificate in this keystore that belongs to the given alias.
	 * 
	 * @param alias		is the full alias string that determines the certificate
	 * 					in this keystore.
	 * @param print		is the PrintStream where the exported certificate
	 * 					will be printed to.
	 * @param rfc		determines whether the certificate will be printed as binary data
	 * 					or in RFC (base-64) format.
	 * 
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws CertificateException
	 */
	public void exportCert(String alias, PrintStream print, boolean rfc) throws IOException,
			KeyStoreException, CertificateException {
		if (alias == null)
			throw(new CertificateException("Null alias"));
		if (!keyStore.containsAlias(alias))
			throw(new CertificateException
					("Alias <" + alias + "> does not exist"));
		X509Certificate x509certificate = (X509Certificate) 
				keyStore.getCertificate(alias);
		if (x509certificate == null)
			throw(new CertificateException
					("Alias <" + alias + "> has no certificate"));
		printCert(x509certificate, print, rfc);
	}
	
	/**
	 * Generate a key pair for this keystore.
    * 
	 * @param alias				is the alias (name) for the keypair.
	 * @param x500name			is the list of arguments for the certificate of the key.
	 * @param keyalg 			is the generation algorithm of the key.
	 * @param keysize			is the key size of the key.
	 * @param signaturealg	is the signature algorithm of the key.
	 * @param keypass			is the key password needed for retrieval.
	 * @param validity			is the number of days that the key will be valid.
	 *
	 * @throws IOException
	 * @throws NoSuchProviderException 
	 */
	public void genKeyPair(String alias, String x500name, String keyalg, 
			int keysize, String signaturealg,
			char[] keypass, int validity)
	 	throws IOException, KeyStoreException, CertificateException,
    NoSuchAlgorithmException, InvalidKeyException, SignatureException, NoSuchProviderException {
		CertAndKeyGen certandkeygen;
		X509Certificate ax509certificate[];
		X500Name _x500name;
		PrivateKey privatekey;

		if (alias == null)
			throw(new IOException("Null alias"));
		if (keyStore.containsAlias(alias))
			throw(new IOException("Key pair not generated, alias <" + alias +
					"> already exists"));
		if (signaturealg == null) {
			if (keyalg.equalsIgnoreCase("DSA")) {
				signaturealg = "SHA1WithDSA";
			} else if (keyalg.equalsIgnoreCase("RSA")) {
				signaturealg = "MD5WithRSA";
			} else
				throw new IOException("Cannot derive signature algorithm");
		}
		certandkeygen = new CertAndKeyGen(keyalg, signaturealg);		
		if (x500name == null)
			throw(new IOException("Null x500name"));
		_x500name = new X500Name(x500name);
		certandkeygen.generate(keysize);
		privatekey = certandkeygen.getPrivateKey();
		ax509certificate = new X509Certificate[1];
		ax509certificate[0] = certandkeygen.getSelfCertificate(_x500name, validity*24*60*60);
		if (keypass == null) {
			// Use the same password as the store
			keypass = storePass;
		} else if (keypass.length < 6) {
		// Simple policy: min 6 chars in a password.
			throw(new IOException
					("Key password is too short - must be at least 6 characters"));
		}
		keyStore.setKeyEntry(alias, privatekey, keypass, ax509certificate);
	}

	public KeyStore getKeyStore() {
	     return keyStore;
	}

	public String getKeyStoreFilename() {
	     return keyStoreFilename;
	}

	public char[] getStorePass() {
	     return storePass;
	}

	public static String getX500Name(String firstAndLastName, String organizationalUnit,
			String organization,
			String city,
			String state,
			String countryCode) throws IOException  {
		X500Name x500name = 
				new X500Name(firstAndLastName, organizationalUnit, organization, city, state, countryCode);
		return(x500name.toString());
	}

	/**
	 * Import a trusted certificate from the given inputstream.
	 *
	 * @param alias
	 * @param inputstream
	 *
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 * @throws InvalidKeyException
	 */
	public void importTrustedCert(String alias, InputStream inputstream)
			throws IOException, KeyStoreException, CertificateException,
			NoSuchProviderException, NoSuchAlgorithmException, SignatureException, InvalidKeyException {
		if (alias == null)
			throw(new CertificateException("Must specify alias"));
		X509Certificate x509certificate = null;
		try {
			x509certificate =
					(X509Certificate)
					CertificateFactory.getInstance("X509").
					generateCertificate(inputstream);
		}
		catch (ClassCastException cce) {
			throw(new CertificateException
					("Input not an X.509 certificate"));
		}
		catch (CertificateException ce) {
			throw(new CertificateException
					("Input not an X.509 certificate"));
		}
		if (isSelfSigned(x509certificate)) {
			x509certificate.verify(x509certificate.getPublicKey());
		}
		keyStore.setCertificateEntry(alias, x509certificate);
	}

	private void initKeyStore(String keyStore, char[] storePass)
			throws IOException, CertificateException, KeyStoreException, 
			NoSuchAlgorithmException {
		FileInputStream fis;
		
		if (keyStore == null) {
			setKeyStore(KeyStore.getInstance(KeyStore.getDefaultType()));
			getKeyStore().load(null, null); // new empty keystore.
			return;
		}
		fis = null;
		try {
			fis = new FileInputStream(keyStore);
		}
		catch (FileNotFoundException fnfe) {
		}
		if (fis != null)
		{
			setKeyStore(KeyStore.getInstance(KeyStore.getDefaultType()));
			getKeyStore().load(fis, storePass);
			fis.close();
		}
		else { // new empty keystore.
			setKeyStore(KeyStore.getInstance(KeyStore.getDefaultType()));
			getKeyStore().load(null, storePass);
		}
	}

	public boolean isSelfSigned(X509Certificate x509certificate) {
		return (x509certificate.getSubjectDN().equals(x509certificate.getIssuerDN()));
	}
	
	/**
	 * Load a keystore from a BASE64 encoding and return it.
	 * 
	 * @param encodedkeystore					is the bytes of the keystore.
	 * @param password		is the password of the keystore.
	 * 
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 */
	public static KeyStore loadKeyStore(byte[] encodedkeystore, char[] password)
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		Base64.Decoder base64decoder = Base64.getMimeDecoder();
		ByteArrayInputStream bais = new ByteArrayInputStream(encodedkeystore);
		BufferedReader br = new BufferedReader(new InputStreamReader(bais));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// the first line is the BEGIN marker and is skipped
		String line = br.readLine();
		line = br.readLine();
		while (line != null
				&& !line.equals("-----END KEYSTORE-----")) {
			baos.write(base64decoder.decode(line));
			line = br.readLine();
		}
		br.close();
		bais = new ByteArrayInputStream(baos.toByteArray());
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(bais, password);
		baos.close();
		bais.close();
		return ks;
	}
	
	/**
	 * 
	 * @param certificate
	 * @param printstream
	 * @param rfc
	 * @throws IOException
	 * @throws CertificateException
	 */
	public void printCert(Certificate certificate, PrintStream printstream, boolean rfc)
			throws IOException, CertificateException {
		if (rfc) {
			Base64.Encoder base64encoder = Base64.getMimeEncoder();
			printstream.println("-----BEGIN CERTIFICATE-----");
			printstream.println(base64encoder.encodeToString(certificate.getEncoded()));
			printstream.println("-----END CERTIFICATE-----");
		}
		else {
			printstream.write(certificate.getEncoded());
		}
	}
	
	/**
	 * 
	 * @param ks
	 * @param password
	 * @param printstream
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public static void printKeyStore(KeyStore ks, char[] password, PrintStream printstream) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ks.store(baos, password);
		Base64.Encoder base64encoder = Base64.getMimeEncoder();
		printstream.println("-----BEGIN KEYSTORE-----");
		printstream.println(base64encoder.encodeToString(baos.toByteArray()));
		printstream.println("-----END KEYSTORE-----");
		baos.close();		
	}
	
	public void setKeyStore(KeyStore newKeyStore) {
	     keyStore = newKeyStore;
	}

	public void setKeyStoreFilename(String newKeyStoreFilename) {
	     keyStoreFilename = newKeyStoreFilename;
	}

	public void setStorePass(char[] newStorePass) {
	     storePass = newStorePass;
	}

	public void store() throws IOException, KeyStoreException, 
			NoSuchAlgorithmException, CertificateException {
		store(getKeyStoreFilename());
	}

	public void store(String keyStoreFilename) throws IOException,
			KeyStoreException, NoSuchAlgorithmException, 
			CertificateException {
		store(keyStoreFilename, getStorePass());
	}
	
	public void store(String keyStoreFilename, char[] pass)
			throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException {
		try (FileOutputStream fos = new FileOutputStream(keyStoreFilename)) {
			getKeyStore().store(fos, pass);
		}
	}
}
