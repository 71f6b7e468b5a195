/*
 * Loads two JKS keystores from fixed file paths with the same password and prints whether
 * compareKeystores judges them equal; any failure, such as a missing file or a wrong password, is
 * printed as a stack trace.
 */
package com.Elbero.certmgr;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;

public class CertificateGenerator {
	public static void main(String[] args) {		
		
		try {
			String store = "<keystore-password>";
			KeyStore ks1 = KeyStore.getInstance("JKS");			
			FileInputStream fin = new FileInputStream("d:/temp/truststore.ts");
			ks1.load(fin, store.toCharArray());
			
			KeyStore ks2 = KeyStore.getInstance("JKS");
			fin = new FileInputStream("c:/cucu2.ks");
			ks2.load(fin, store.toCharArray());
			
			System.out.println(JKSCertificateManager.compareKeystores(ks1, ks2));		
		} catch(Exception e) {			
			e.printStackTrace();
		}
    }
}
