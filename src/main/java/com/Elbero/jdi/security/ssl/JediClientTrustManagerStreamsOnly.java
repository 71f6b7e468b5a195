/*
 * X509 trust manager with the same flow as JediClientTrustManager but no file. A chain accepted
 * permanently is added only to the in-memory KeyStore. The delegate is consulted first. Its
 * rejection leads to a Confirmation prompt about the leaf certificate, whose answer decides
 * whether the handshake fails or continues.
 */
package com.Elbero.jdi.security.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class JediClientTrustManagerStreamsOnly implements X509TrustManager {
	private X509TrustManager rtm;
	private String alias;
	private KeyStore trustStore;
	/**
	 * Stored and returned, but checkServerTrusted never uses it.
	 */
	private char[] trustStorePassword;
	/**
	 * The default answers ACCEPT, so every chain the delegate rejects is added to the store.
	 */
	private Confirmation confirmation = new DefaultConfirmation();

	public JediClientTrustManagerStreamsOnly() {
	}
	public JediClientTrustManagerStreamsOnly(X509TrustManager trustManager) {
		setRtm(trustManager);
	}
	public JediClientTrustManagerStreamsOnly(KeyStore trustStore, X509TrustManager trustManager) {
		setTrustStore(trustStore);
		setRtm(trustManager);
	}
	public JediClientTrustManagerStreamsOnly(KeyStore trustStore, X509TrustManager trustManager, char[] trustStorePassword, Confirmation confirmation) {
		setTrustStore(trustStore);
		setRtm(trustManager);
		setTrustStorePassword(trustStorePassword);
		setConfirmation(confirmation);
	}
	public X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array when no delegate is set.
		return ((rtm != null) ? rtm.getAcceptedIssuers() : new X509Certificate[0]);
	}
	protected String getAlias() {
		return alias;
	}
	public Confirmation getConfirmation() {
		return confirmation;
	}
	private X509TrustManager getRtm() {
		return rtm;
	}
	protected KeyStore getTrustStore() {
		return trustStore;
	}
	public char[] getTrustStorePassword() {
		return trustStorePassword;
	}
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		
	}
	public synchronized void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		// With no trust store the delegate decides alone, and its exception reaches the caller.
		if (getTrustStore() == null) {
			if (rtm == null)
				throw new CertificateException("Server not trusted");
			rtm.checkServerTrusted(cert, authType);
			return;
		}
		// With a store but no delegate, control falls through to the final rejection without any
		// prompt.
		if (rtm != null) {
			try {
				rtm.checkServerTrusted(cert, authType);
				return;
			} catch (Exception ex) {
				// certificate can't be verified - ask user for consent
				int cf = getConfirmation().actionConfirmed(cert[0]);
				if (cf == Confirmation.DECLINE) {
					throw new CertificateException("Certificate declined");
				} else if (cf == Confirmation.ACCEPT_ONCE) {
					return;
				} else if (cf == Confirmation.ACCEPT) {
					// no file: the certificate is kept in the trust store in memory
					try {
						KeyStore ks = getTrustStore();
						for (int i = 0; i < cert.length; i++)
							if (!ks.isCertificateEntry(getAlias() + "(" + i + ")"))
								ks.setCertificateEntry(getAlias() + "(" + i + ")", cert[i]);
						return;
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
			}
		}
		// Reached when there is no delegate, the answer is unrecognised, or adding an entry threw.
		throw new CertificateException("Server not trusted");
	}
	protected synchronized void setAlias(String newAlias) {
		alias = newAlias;
	}
	public void setConfirmation(Confirmation newConfirmation) {
		confirmation = newConfirmation;
	}
	private void setRtm(X509TrustManager newRtm) {
		rtm = newRtm;
	}
	protected void setTrustStore(KeyStore newTrustStore) {
		trustStore = newTrustStore;
	}
	public synchronized void setTrustStorePassword(char[] newTrustStorePassword) {
		trustStorePassword = newTrustStorePassword;
	}
}
