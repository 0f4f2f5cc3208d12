/*
 * Tests the key-store container and SoftKey against one JKS file built once per class in a
 * temporary directory, holding alias root with a self-signed certificate and 123456 as both store
 * and key password. open points a fresh PKIConfig at that file and installs it globally before
 * creating the container, so whichever test runs last leaves this config in place. softKey also
 * adds an entry to the same file, while the other tests only read root.
 */
package com.cn.pelvera.pki.key.keystore;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 密钥库容器 */
class KeyStoreAppTest {
	static KeyPair key;
	static X509Certificate cert;
	static String path;

	@BeforeAll
	static void makeKeyStore(@TempDir Path dir) throws Exception {
		key = Fixtures.rsa();
		cert = Fixtures.selfSigned("CN=server,O=example,C=CN", key);
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setKeyEntry("root", key.getPrivate(), "123456".toCharArray(), new Certificate[] { cert });
		path = dir.resolve("server.keystore").toString();
		try (OutputStream out = new FileOutputStream(path)) {
			ks.store(out, "123456".toCharArray());
		}
	}

	private static KeyApi open(String password) {
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath(path);
		PKIInit.setConfig(conf);
		KeyApi api = KeyFactory.createKey(KeyFactory.KEYSTORE);
		api.initializeKey();
		// The password given here is what unlocks the entry; unlike Fixtures.open, no label is
		// read first.
		api.openSession(0, password);
		api.setName("root");
		return api;
	}

	@Test
	void keyStoreContainer() throws Exception {
		KeyApi api = open("123456");
		assertArrayEquals(key.getPrivate().getEncoded(), api.getPrivate(0).getEncoded());
		assertEquals(cert, api.getCertificate(0));
		assertArrayEquals(key.getPublic().getEncoded(), api.getPublicKey(0).getEncoded());
		assertArrayEquals(key.getPrivate().getEncoded(), api.getKeyPair(0).getPrivate().getEncoded());
		byte[] data = "keystore".getBytes();
		byte[] sig = api.sign(data, 0);
		assertTrue(api.verify(api.getPublicKey(0), sig, data));
		assertFalse(api.verify(api.getPublicKey(0), sig, "other".getBytes()));
		assertArrayEquals(data, api.decrypt(api.encrypt(data, api.getPublicKey(0)), 0));
		assertEquals(2048, ((RSAPublicKey) api.getEncryptKeyPair(2048).getPublic()).getModulus().bitLength());
	}

	@Test
	void wrongPasswordGivesNoKey() {
		// A wrong password gives a null private key instead of an exception from open or
		// getPrivate.
		assertNull(open("bad").getPrivate(0));
	}

	@Test
	void softKey() {
		SoftKey soft = SoftKey.loadKeyStore("JKS", "SUN", path, "123456".toCharArray());
		assertEquals("root", soft.getAliasFromKeyStore());
		assertEquals(cert, soft.getCertByKeyStore("root"));
		assertArrayEquals(new Certificate[] { cert }, soft.getCertChainByKeyStore("root"));
		assertEquals(soft.getCertByKeyStore("root").getSubjectDN().getName(), soft.getDNByKeyStore("root"));
		// An alias not in the store gives an empty DN string, not null.
		assertEquals("", soft.getDNByKeyStore("none"));

		KeyPair other = Fixtures.rsa();
		X509Certificate otherCert = Fixtures.selfSigned("CN=other", other);
		assertTrue(soft.putKeyStore("other", other.getPrivate(), "654321".toCharArray(),
				new X509Certificate[] { otherCert }));
		// Reloading from the path shows that putKeyStore wrote the new entry to the file, not only
		// to memory.
		SoftKey reloaded = SoftKey.loadKeyStore("JKS", "SUN", path, "123456".toCharArray());
		// Each entry keeps its own key password: 654321 opens other, while the store password
		// 123456 gives null.
		assertArrayEquals(other.getPrivate().getEncoded(), reloaded.getPrivateKey("other", "654321").getEncoded());
		assertNull(reloaded.getPrivateKey("other", "123456"));

		// 没有证书链的私钥被拒绝, 文件里原有的条目都还在
		assertFalse(reloaded.putKeyStore("bad", other.getPrivate(), "654321".toCharArray(), null));
		assertEquals(cert, SoftKey.loadKeyStore("JKS", "SUN", path, "123456".toCharArray()).getCertByKeyStore("root"));
	}
}
