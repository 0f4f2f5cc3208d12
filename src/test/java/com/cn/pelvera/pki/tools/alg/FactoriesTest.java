/*
 * Checks the defaults the algorithm factories take from the PKIConfig installed by Fixtures: SHA1
 * digest, 1024-bit RSA, DESede secret keys, and signatures verified both with a public key and
 * with a certificate. wrongKeysFail shows that decoding with the wrong key returns null rather
 * than throwing, and that verification returns false.
 */
package com.cn.pelvera.pki.tools.alg;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.tools.alg.digest.DigestFactory;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.alg.sym.SymFactory;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/** PKIConfig 下的算法工厂 */
class FactoriesTest {
	private static final byte[] DATA = "factories".getBytes();

	@Test
	void factoriesUnderConfig() throws Exception {
		KeyPair pair = Fixtures.rsa();
		assertArrayEquals(MessageDigest.getInstance("SHA1").digest(DATA), new DigestFactory().digest(DATA));

		DissymFactory dissym = new DissymFactory();
		assertEquals(1024, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
		assertArrayEquals(DATA, dissym.decode(pair.getPrivate(), dissym.encode(pair.getPublic(), DATA)));
		// An explicit size overrides the configured one, so 512 gives a 512-bit modulus.
		assertEquals(512, ((RSAPublicKey) dissym.genKey(512).getPublic()).getModulus().bitLength());

		SymFactory sym = new SymFactory();
		SecretKey key = sym.genKey();
		assertEquals("DESede", key.getAlgorithm());
		assertArrayEquals(DATA, sym.decode(key, sym.encode(key, DATA)));
		SecretKey seeded = sym.genKey("seed");
		assertArrayEquals(DATA, sym.decode(seeded, sym.encode(seeded, DATA)));
		// Keys from the same seed string are byte-identical, so a seeded key can be rebuilt from
		// the seed alone.
		assertArrayEquals(seeded.getEncoded(), sym.genKey("seed").getEncoded());

		SignFactory sign = new SignFactory();
		byte[] sig = sign.sign(pair.getPrivate(), DATA);
		assertTrue(sign.verify(pair.getPublic(), sig, DATA));
		X509Certificate cert = Fixtures.selfSigned("CN=signer", pair);
		// The certificate carries the signer's public key, so verifying against it matches
		// verifying against the key.
		assertTrue(sign.verify(cert, sig, DATA));
	}

	@Test
	void wrongKeysFail() {
		KeyPair pair = Fixtures.rsa();
		KeyPair other = Fixtures.rsa();
		DissymFactory dissym = new DissymFactory();
		assertNull(dissym.decode(other.getPrivate(), dissym.encode(pair.getPublic(), DATA)));
		SymFactory sym = new SymFactory();
		// Keys from the seeds one and other differ, so decoding fails and gives null.
		assertNull(sym.decode(sym.genKey("one"), sym.encode(sym.genKey("other"), DATA)));
		SignFactory sign = new SignFactory();
		byte[] sig = sign.sign(pair.getPrivate(), DATA);
		assertFalse(sign.verify(other.getPublic(), sig, DATA));
		assertFalse(sign.verify(Fixtures.selfSigned("CN=other", other), sig, DATA));
	}
}
