/*
 * Checks ECC key generation, Base64 round-tripping, a self-signed root, a user certificate signed
 * by the root, PEM parsing, and the null result for an undecodable private key.
 */
package com.cn.pelvera.pki.ecc;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/** ECC 密钥和证书 */
class ECCTest {

	@Test
	void eccKeysAndCertificates() throws Exception {
		// The pair is discarded; the call is there to load Fixtures, whose static block installs
		// the default PKIConfig.
		Fixtures.rsa();
		KeyPair root = ECCKey.genEccPair("B-163");
		String pub = KeyTools.getBase64ByPubKey(root.getPublic());
		String pri = KeyTools.getBase64ByPriKey(root.getPrivate());
		KeyPair decoded = ECCKey.genEccPair(pub, pri);
		assertArrayEquals(root.getPublic().getEncoded(), decoded.getPublic().getEncoded());

		X509Certificate rootCert = ECCCert.generateECCert(root, "CN=eccRoot,ou=gfa,c=cn");
		rootCert.verify(root.getPublic());
		assertEquals(root.getPublic(), rootCert.getPublicKey());

		KeyPair user = ECCKey.genEccPair(null);
		X509Certificate userCert = ECCCert.generateUser(root.getPrivate(), user, "CN=eccUser,c=cn");
		userCert.verify(root.getPublic());
		// The user certificate is written as PEM and parsed back, and the result must equal the
		// original.
		assertEquals(userCert, ECCKey.getEccCert(X509Cert.CertPemByx509Cert(userCert)));
		assertNull(ECCKey.genEccPair(pub, "bad"));
	}
}
