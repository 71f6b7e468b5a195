/*
 * Contract for generating a key pair under an alias from a distinguished name, key algorithm, key
 * size and signature algorithm.
 */
package com.Elbero.certmgr;

import java.io.IOException;

public interface CertificateManager {
	public abstract void genKeyPair (String alias, String x500name, String keyalg, int keysize, String signaturealg) throws IOException;
}
