/*
 * Wraps a CA certificate and a root certificate into a PKCS#7 chain signed with the CA key. It
 * reads the certificates back and checks which certificates the chain vouches for.
 */
package com.cn.pelvera.pki.tools.p7;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** 证书链 */
class P7ChainToolTest {

	@Test
	void chainBuiltReadAndVerified() throws Exception {
		KeyPair root = Fixtures.rsa();
		KeyPair ca = Fixtures.rsa();
		X509Certificate rootCert = Fixtures.selfSigned("CN=root", root);
		X509Certificate caCert = Fixtures.cert("CN=ca", ca, "CN=root", root.getPrivate());
		X509Certificate user = Fixtures.cert("CN=user", Fixtures.rsa(), "CN=ca", ca.getPrivate());
		X509Certificate stranger = Fixtures.selfSigned("CN=stranger", Fixtures.rsa());

		byte[] chain = P7Chain.genP7(ca.getPrivate(), Arrays.asList(caCert, rootCert), "SHA1").getEncoded();
		// Compared as sets, since the order in which the certificates come back is not asserted.
		assertEquals(new HashSet<>(Arrays.asList(caCert, rootCert)), new HashSet<>(Arrays.asList(P7Chain.getP7(chain))));
		assertNotNull(P7Chain.getP7Chain(chain));
		// The user certificate, issued by a CA in the chain, passes, as does the CA itself; a
		// self-signed stranger fails.
		assertTrue(P7Chain.verify(chain, user));
		assertTrue(P7Chain.verify(chain, caCert));
		assertFalse(P7Chain.verify(chain, stranger));
		// verifyCert returns user when the CA signed it. For the root, which did not sign user
		// directly, it returns the root itself.
		assertSame(user, P7Chain.verifyCert(caCert, user));
		assertSame(rootCert, P7Chain.verifyCert(rootCert, user));
		// A null certificate list gives null.
		assertNull(P7Chain.genP7(ca.getPrivate(), null, "SHA1"));
	}
}
