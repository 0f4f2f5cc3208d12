/*
 * Creates a PKCS#10 request and reads its DN and public key back from both the Base64 text and its
 * decoded bytes. It also reads the request that RootTest builds for key "RsaKey1", and checks that
 * an unknown provider gives null.
 */
package com.cn.pelvera.pki.tools.p10;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.test.RootTest;
import com.cn.pelvera.pki.tools.cert.KeyTools;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** PKCS#10 */
class P10ToolTest {

	@Test
	void requestWrittenAndRead() throws Exception {
		KeyPair pair = Fixtures.rsa();
		String p10 = P10Tool.genP10(pair.getPublic(), pair.getPrivate(), "CN=user,O=example,C=CN", "SHA1withRSA");
		// Read from text, PUBKEY is Base64 text; read from bytes, it is a PublicKey object.
		Map byText = P10Tool.readPKCS10(p10);
		assertEquals("CN=user,O=example,C=CN", byText.get(P10Tool.DN));
		assertEquals(KeyTools.getBase64ByPubKey(pair.getPublic()), byText.get(P10Tool.PUBKEY));
		Map byBytes = P10Tool.readPKCS10(Base64.getMimeDecoder().decode(p10));
		assertEquals("CN=user,O=example,C=CN", byBytes.get(P10Tool.DN));
		assertArrayEquals(pair.getPublic().getEncoded(), ((PublicKey) byBytes.get(P10Tool.PUBKEY)).getEncoded());
	}

	@Test
	void rootTestRequestsForTheMachineKey() throws Exception {
		// The expected DN is fixed, and RootTest supplies the expected key for the same key name.
		Map request = P10Tool.readPKCS10(RootTest.genP10("RsaKey1"));
		assertEquals("CN=GFA CA CERTIFICATE,OU=EDI,O=MOFTEC,L=DongCheng,ST=BJ,C=CN", request.get(P10Tool.DN));
		assertEquals(RootTest.deviceRoot("RsaKey1"), request.get(P10Tool.PUBKEY));
	}

	@Test
	void unknownProviderGivesNull() {
		KeyPair pair = Fixtures.rsa();
		assertNull(P10Tool.genP10(pair.getPublic(), pair.getPrivate(), "CN=user", "SHA1withRSA", "NoSuchProvider"));
	}
}
