/*
 * Drives CoskeyImpl through Fixtures.open with a "0#" spec, PIN 1234 and container name GFASIGN;
 * the cast shows that such a spec yields a CoskeyImpl. The tests cover key generation on the
 * token, signing and encryption with the container's keys and with outside keys, and certificate
 * storage under usage-suffixed labels. They also cover selective removal, writing software keys
 * into the container, and the lower-level PKCS11Coskey digest and DES calls.
 */
package com.cn.pelvera.pki.key.cos;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.p11.PKCS11Coskey;
import com.ibm.pkcs11.PKCS11Object;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** COS 密钥盾容器, 密钥对在令牌上产生和使用 */
class CoskeyImplTest {
	private static final byte[] DATA = "cos".getBytes();

	private static CoskeyImpl open(String lib) throws Exception {
		return (CoskeyImpl) Fixtures.open("0#" + lib, "1234", "GFASIGN");
	}

	@Test
	void cosKeyContainer() throws Exception {
		CoskeyImpl key = open("cosJob");
		assertTrue(key.isEmpty());
		assertEquals(0, key.generateKeyPair(KeyApi.KEYUSAGE_SIGNATURE));
		// A pair generated on the token gives no private key object back, yet signing still works
		// through the token.
		assertNull(key.getPrivate(KeyApi.KEYUSAGE_SIGNATURE));
		PublicKey pub = key.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE);
		byte[] sig = key.sign(DATA, KeyApi.KEYUSAGE_SIGNATURE);
		assertTrue(key.verify(pub, sig, DATA));
		assertFalse(key.verify(pub, sig, "other".getBytes()));

		assertEquals(0, key.generateKeyPair(KeyApi.KEYUSAGE_NORMAL));
		assertArrayEquals(DATA, key.decrypt(key.encrypt(DATA, key.getPublicKey(KeyApi.KEYUSAGE_NORMAL)), KeyApi.KEYUSAGE_NORMAL));
		// 别人的公钥: 验证他的签名, 为他加密
		KeyPair other = Fixtures.rsa();
		assertTrue(key.verify(other.getPublic(), new SignFactory().sign(other.getPrivate(), DATA), DATA));
		assertFalse(key.verify(other.getPublic(), sig, DATA));
		// Token encryption with an outside public key is decrypted by DissymFactory, so both sides
		// use a compatible format.
		assertArrayEquals(DATA, new DissymFactory().decode(other.getPrivate(), key.encrypt(DATA, other.getPublic())));

		// The certificate's key pair is fresh and unrelated to the token's pair, and
		// setCertificate still returns 0.
		X509Certificate cert = Fixtures.selfSigned("CN=GFASIGN", Fixtures.rsa());
		assertEquals(0, key.setCertificate(KeyApi.KEYUSAGE_SIGNATURE, cert));
		assertEquals(cert, key.getCertificate(KeyApi.KEYUSAGE_SIGNATURE));
		X509Certificate renewed = Fixtures.selfSigned("CN=GFASIGN2", Fixtures.rsa());
		assertEquals(0, key.resetCertificate(KeyApi.KEYUSAGE_SIGNATURE, renewed));
		assertEquals(renewed, key.getAllCertsInKey().get("GFASIGN_SI"));
		// Only the signature and normal pairs were generated, so exactly the _SI and _NM labels
		// are in use.
		assertEquals(new HashSet<>(Arrays.asList("GFASIGN_SI", "GFASIGN_NM")),
				new HashSet<>(key.getLabelOfUsedKeyContainer()));

		assertTrue(key.isObjectExist(KeyApi.KEYUSAGE_SIGNATURE, KeyApi.CERTIFICATE));
		key.removeObject(KeyApi.KEYUSAGE_SIGNATURE, KeyApi.CERTIFICATE);
		assertFalse(key.isObjectExist(KeyApi.KEYUSAGE_SIGNATURE, KeyApi.CERTIFICATE));
		// Removing with an object type deletes just that object; the private key of the same usage
		// stays until removeObject(usage).
		assertTrue(key.isObjectExist(KeyApi.KEYUSAGE_SIGNATURE, KeyApi.PRIVATE_KEY));
		key.removeObject(KeyApi.KEYUSAGE_SIGNATURE);
		assertFalse(key.isObjectExist(KeyApi.KEYUSAGE_SIGNATURE, KeyApi.PUBLIC_KEY));
		key.removeAll();
		assertTrue(key.isEmpty());
		key.closeSession(0);
		key.finalizeKey();
	}

	@Test
	void keysWrittenFromSoftwareWork() throws Exception {
		CoskeyImpl key = open("cosWritten");
		KeyPair pair = new DissymFactory().genKey(2048);
		// The name is changed after opening, so the written keys go to the ENCRYPTKey container.
		key.setName("ENCRYPTKey");
		// 每种用途都写入同一对密钥, 只有 CoskeyImpl 的用途规则能拒绝签名或解密
		for (int usage : new int[] { KeyApi.KEYUSAGE_ENCRYPT, KeyApi.KEYUSAGE_SIGNATURE, KeyApi.KEYUSAGE_STORAGE }) {
			assertEquals(0, key.setPublicKey(usage, pair.getPublic()));
			assertEquals(0, key.setPrivateKey(usage, pair.getPrivate()));
		}
		assertArrayEquals(pair.getPublic().getEncoded(), key.getPublicKey(KeyApi.KEYUSAGE_ENCRYPT).getEncoded());
		// Software encryption with the public half is decrypted on the token under the encryption
		// usage.
		byte[] secret = new DissymFactory().encode(pair.getPublic(), DATA);
		assertArrayEquals(DATA, key.decrypt(secret, KeyApi.KEYUSAGE_ENCRYPT));
		assertTrue(key.verify(pair.getPublic(), key.sign(DATA, KeyApi.KEYUSAGE_SIGNATURE), DATA));
		assertThrows(Exception.class, () -> key.decrypt(secret, KeyApi.KEYUSAGE_SIGNATURE));
		assertThrows(Exception.class, () -> key.sign(DATA, KeyApi.KEYUSAGE_ENCRYPT));
		assertThrows(Exception.class, () -> key.sign(DATA, KeyApi.KEYUSAGE_STORAGE));
	}

	@Test
	void tokenDigestAndSecretKey() throws Exception {
		PKCS11Coskey cos = PKCS11Coskey.getInstance("cosDigest");
		cos.loadLib("cosDigest");
		cos.checkSealInserted();
		cos.openSession(6, 0, "1234");
		// Each mechanism code's output is compared with the JDK digest on the same line.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("abc".getBytes()), cos.digest("abc", 0x220, null));
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("abc".getBytes()), cos.digest("abc", 0x210, null));

		PKCS11Object desKey = cos.generateKey(KeyApi.DES_KEY_GEN);
		String cipher = cos.symmetryEncrtypt(desKey, KeyApi.DES_CBC_PAD, "token plain text");
		// This checks only that the ciphertext is not the plaintext's Base64; the round trips
		// below check decryption.
		assertNotEquals(Base64.getEncoder().encodeToString("token plain text".getBytes()), cipher);
		assertEquals("token plain text", cos.symmetryDecrypt(desKey, KeyApi.DES_CBC_PAD, cipher));
		// Three bytes is shorter than a DES block, so this round trip relies on the padding
		// mechanism.
		assertEquals("ok!", cos.symmetryDecrypt(desKey, KeyApi.DES_CBC_PAD, cos.symmetryEncrtypt(desKey, KeyApi.DES_CBC_PAD, "ok!")));
		cos.setName("none");
		// A container name with no stored key gives null rather than an exception.
		assertNull(cos.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE));
	}
}
