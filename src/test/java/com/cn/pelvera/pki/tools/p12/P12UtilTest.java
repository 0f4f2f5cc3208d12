/*
 * Builds PKCS#12 stores with P12Util from RSA and EC keys, as bytes, Base64 text and files. It
 * reloads them with the BC PKCS12 keystore to compare the key and certificate. It also reads
 * private keys from a JKS through GFAP7Utils and runs SignCACertAD.signUser against fixed files
 * under "c:".
 */
package com.cn.pelvera.pki.tools.p12;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.ecc.ECCCert;
import com.cn.pelvera.pki.ecc.ECCKey;
import com.cn.pelvera.pki.test.SignCACertAD;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.p7.GFAP7Utils;
import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PKCS#12 */
class P12UtilTest {

	/**
	 * Loads PKCS#12 bytes with the BC provider; in these tests the same password opens both the
	 * store and the key entry.
	 */
	private static KeyStore load(byte[] p12, String pass) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12", "BC");
		store.load(new ByteArrayInputStream(p12), pass.toCharArray());
		return store;
	}

	@Test
	void p12FromRsaAndEcKeys(@TempDir Path dir) throws Exception {
		KeyPair pair = Fixtures.rsa();
		X509Certificate cert = Fixtures.selfSigned("CN=p12", pair);
		String certStr = X509Cert.CertPemByx509Cert(cert);
		P12Util p12 = new P12Util();
		// The private key and certificate are both passed as Base64 text; the entry alias is
		// "user" and the password "1234".
		byte[] rsa = p12.genP12Byte(KeyTools.getBase64ByPriKey(pair.getPrivate()), certStr, "user", "1234");
		assertArrayEquals(pair.getPrivate().getEncoded(), load(rsa, "1234").getKey("user", "1234".toCharArray()).getEncoded());
		String text = p12.genP12(KeyTools.getBase64ByPriKey(pair.getPrivate()), new String[] { certStr }, "user", "1234");
		assertEquals(cert, load(Base64.getMimeDecoder().decode(text), "1234").getCertificate("user"));

		KeyPair ca = ECCKey.genEccPair("prime192v1");
		KeyPair ec = ECCKey.genEccPair("prime192v1");
		X509Certificate ecCert = ECCCert.generateUser(ca.getPrivate(), ec, "CN=ec");
		// Uses the overload that also takes "EC", for the prime192v1 key pair.
		byte[] ecP12 = p12.genP12Byte(KeyTools.getBase64ByPriKey(ec.getPrivate()),
				new String[] { X509Cert.CertPemByx509Cert(ecCert) }, "ec", "1234", "EC");
		assertNotNull(load(ecP12, "1234").getKey("ec", "1234".toCharArray()));

		String file = dir.resolve("user.p12").toString();
		p12.genP12File(pair.getPrivate(), new X509Certificate[] { cert }, "user", "1234", file);
		assertEquals(cert, p12.getKeyStore(file, "1234").getCertificate("user"));
		assertEquals(cert, GFAP7Utils.getKeyStore(file, "1234").getCertificate("user"));
		// A private key string that does not decode gives null.
		assertNull(p12.genP12Byte("not a key", certStr, "user", "1234"));
	}

	@Test
	void privateKeyFromJks(@TempDir Path dir) throws Exception {
		KeyPair pair = Fixtures.rsa();
		String file = dir.resolve("user.jks").toString();
		Fixtures.saveJks(pair, "user", "1234", file);
		assertArrayEquals(pair.getPrivate().getEncoded(), GFAP7Utils.genPrivateKey("user", file, "1234").getEncoded());
		// A wrong keystore password gives null, not an exception.
		assertNull(GFAP7Utils.genPrivateKey("user", file, "bad"));
	}

	@Test
	void signCaCertAdWritesTheUserP12() throws Exception {
		KeyPair root = Fixtures.rsa();
		Files.createDirectories(Paths.get("c:"));
		// signUser reads this keystore and an empty templet by fixed path. The old user.p12 is
		// deleted so that only a freshly written file passes.
		Fixtures.saveJks(root, "root", "123456", "c:/DCCA.key");
		Fixtures.emptyTemplet("c:/singlefield.xml");
		Files.deleteIfExists(Paths.get("c:/user.p12"));
		SignCACertAD.signUser();
		KeyStore p12 = new P12Util().getKeyStore("c:/user.p12", "user");
		// The resulting store, opened with password "user", holds the root key under alias "user"
		// together with the certificate in c:/user1.cer.
		assertArrayEquals(root.getPrivate().getEncoded(), p12.getKey("user", "user".toCharArray()).getEncoded());
		assertEquals(X509Cert.x509CertByCertBin(FileUtil.getStrByFile("c:/user1.cer")), p12.getCertificate("user"));
	}
}
