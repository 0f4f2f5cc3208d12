/*
 * Tests the PKCS#11 seal container opened with a "1#" spec, PIN 1234 and name BIT. It covers
 * generating pairs per usage, signing and decrypting, storing and replacing certificates, removal,
 * usage rules and PIN refusal. sealContainer shows that contents survive closeSession and
 * finalizeKey, and each test passes its own library name in the spec.
 */
package com.cn.pelvera.pki.key.seal;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.ibm.pkcs11.PKCS11Exception;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** PKCS#11 印章容器 */
class GfaSealAppTest {
	private static final byte[] DATA = "seal".getBytes();

	private static KeyApi open(String lib) throws Exception {
		return Fixtures.open("1#" + lib, "1234", "BIT");
	}

	@Test
	void sealContainer() throws Exception {
		KeyApi key = open("sealJob");
		assertTrue(key.isEmpty());
		assertEquals(0, key.generateKeyPair(KeyApi.KEYUSAGE_SIGNATURE));
		assertTrue(key.isObjectExist(KeyApi.KEYUSAGE_SIGNATURE));
		PublicKey pub = key.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE);
		assertTrue(key.verify(pub, key.sign(DATA, KeyApi.KEYUSAGE_SIGNATURE), DATA));

		// The seal's own private key is handed to Fixtures.selfSigned, so the stored certificate
		// is signed by the key it certifies.
		KeyPair pair = new KeyPair(pub, key.getPrivate(KeyApi.KEYUSAGE_SIGNATURE));
		X509Certificate cert = Fixtures.selfSigned("CN=BIT", pair);
		assertEquals(0, key.setCertificate(KeyApi.KEYUSAGE_SIGNATURE, cert));
		assertEquals(cert, key.getCertificate(KeyApi.KEYUSAGE_SIGNATURE));
		X509Certificate renewed = Fixtures.selfSigned("CN=BIT2", pair);
		assertEquals(0, key.resetCertificate(KeyApi.KEYUSAGE_SIGNATURE, renewed));
		assertEquals(renewed, key.getCertificate(KeyApi.KEYUSAGE_SIGNATURE));
		// getAllCertsInKey keys certificates by their label with the usage suffix, here BIT_SI.
		assertEquals(renewed, key.getAllCertsInKey().get("BIT_SI"));

		assertEquals(0, key.generateKeyPair(KeyApi.KEYUSAGE_ENCRYPT));
		byte[] secret = key.encrypt(DATA, key.getPublicKey(KeyApi.KEYUSAGE_ENCRYPT));
		assertArrayEquals(DATA, key.decrypt(secret, KeyApi.KEYUSAGE_ENCRYPT));
		key.closeSession(0);
		key.finalizeKey();

		// 令牌在 finalizeKey 之后保留内容
		KeyApi again = open("sealJob");
		assertEquals(renewed, again.getCertificate(KeyApi.KEYUSAGE_SIGNATURE));
		// Removing by usage alone clears the signature objects and leaves the encryption pair.
		again.removeObject(KeyApi.KEYUSAGE_SIGNATURE);
		assertFalse(again.isObjectExist(KeyApi.KEYUSAGE_SIGNATURE));
		assertTrue(again.isObjectExist(KeyApi.KEYUSAGE_ENCRYPT));
	}

	@Test
	void usageSuffixesAndRemoveAll() throws Exception {
		KeyApi key = open("sealUsage");
		for (int usage : new int[] { 1, 2, 4, 8 }) {
			key.generateKeyPair(usage);
		}
		// Each usage bit adds one label, BIT plus the matching suffix.
		assertEquals(new HashSet<>(Arrays.asList("BIT_EN", "BIT_SI", "BIT_ST", "BIT_NM")),
				new HashSet<>(key.getLabelOfUsedKeyContainer()));
		key.removeAll();
		assertTrue(key.isEmpty());
	}

	@Test
	void encryptAndStorageKeysMayNotSignNorSignatureKeysDecrypt() throws Exception {
		KeyApi key = open("sealRules");
		assertThrows(Exception.class, () -> key.sign(DATA, KeyApi.KEYUSAGE_ENCRYPT));
		assertThrows(Exception.class, () -> key.sign(DATA, KeyApi.KEYUSAGE_STORAGE));
		assertThrows(Exception.class, () -> key.decrypt(DATA, KeyApi.KEYUSAGE_SIGNATURE));
	}

	@Test
	void emptyPinIsRefused() {
		KeyApi key = KeyFactory.createKey("1#sealPin");
		key.initializeKey();
		key.getLabel();
		// The opening steps are the same as in Fixtures.open, but an empty PIN makes openSession
		// throw a PKCS11Exception.
		assertThrows(PKCS11Exception.class, () -> key.openSession(0, ""));
	}
}
