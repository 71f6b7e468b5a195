/*
 * Exercises JKSCertificateManager on stores built with a null path and one shared password. It
 * generates self-signed RSA and DSA key pairs. It round-trips the store through printKeyStore's
 * text and loadKeyStore. It exports a certificate as PEM into another store as a trusted entry. It
 * then checks compareKeystores against an identical store, an empty one, one with an extra alias,
 * and one with fresh keys under the same aliases.
 */
package com.Elbero.certmgr;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class JKSCertificateManagerTest {

	@Test
	public void generatesPrintsLoadsExportsAndImports() throws Exception {
		char[] pass = "secret1".toCharArray();
		JKSCertificateManager cm = new JKSCertificateManager((String) null, pass);
		String name = JKSCertificateManager.getX500Name("Jedi Test", "Unit", "Org", "City", "State", "NL");
		cm.genKeyPair("rsakey", name, "RSA", 2048, null, null, 30);
		cm.genKeyPair("dsakey", name, "DSA", 1024, null, null, 30);
		X509Certificate cert = (X509Certificate) cm.getKeyStore().getCertificate("rsakey");
		assertTrue(cm.isSelfSigned(cert));
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Jedi Test"));

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		JKSCertificateManager.printKeyStore(cm.getKeyStore(), pass, new PrintStream(text));
		assertTrue(text.toString().startsWith("-----BEGIN KEYSTORE-----"));
		// loadKeyStore reads back the exact bytes printKeyStore wrote, header included, so the
		// text form must carry both key entries and the certificate unchanged.
		KeyStore loaded = JKSCertificateManager.loadKeyStore(text.toByteArray(), pass);
		assertTrue(loaded.isKeyEntry("rsakey"));
		assertTrue(loaded.isKeyEntry("dsakey"));
		assertEquals(cert, loaded.getCertificate("rsakey"));

		ByteArrayOutputStream pem = new ByteArrayOutputStream();
		cm.exportCert("rsakey", new PrintStream(pem), true);
		JKSCertificateManager trust = new JKSCertificateManager((String) null, pass);
		trust.importTrustedCert("server", new ByteArrayInputStream(pem.toByteArray()));
		assertEquals(cert, trust.getKeyStore().getCertificate("server"));

		JKSCertificateManager other = new JKSCertificateManager((String) null, pass);
		// A store compared with itself is equal, while trust holds one alias and other none, so
		// those two differ.
		assertTrue(JKSCertificateManager.compareKeystores(trust.getKeyStore(), trust.getKeyStore()));
		assertFalse(JKSCertificateManager.compareKeystores(trust.getKeyStore(), other.getKeyStore()));
		other.importTrustedCert("server", new ByteArrayInputStream(pem.toByteArray()));
		other.importTrustedCert("extra", new ByteArrayInputStream(pem.toByteArray()));
		// other now holds the same server certificate plus one more alias, so an extra alias in
		// the second store alone must make the comparison false.
		assertFalse("an alias more in the second", JKSCertificateManager.compareKeystores(trust.getKeyStore(), other.getKeyStore()));

		JKSCertificateManager keys = new JKSCertificateManager((String) null, pass);
		keys.genKeyPair("rsakey", name, "RSA", 2048, null, null, 30);
		keys.genKeyPair("dsakey", name, "DSA", 1024, null, null, 30);
		assertTrue(JKSCertificateManager.compareKeystores(cm.getKeyStore(), cm.getKeyStore()));
		// keys has the same aliases and algorithms as cm but freshly generated pairs, so
		// compareKeystores must look at the entries' contents, not only their aliases.
		assertFalse("other keys under the same aliases", JKSCertificateManager.compareKeystores(cm.getKeyStore(), keys.getKeyStore()));
	}
}
