/*
 * Round-trips keys through KeyTools' Base64 forms and through its wrapping of private keys under a
 * symmetric key, and checks that a wrong key or wrong key type gives null.
 */
package com.cn.pelvera.pki.tools.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.tools.alg.sym.SymFactory;

import java.security.KeyPair;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/** 密钥编码 */
class KeyToolsTest {

	@Test
	void keysToAndFromBase64AndProtectedPrivateKey() {
		KeyPair pair = Fixtures.rsa();
		String pub = KeyTools.getBase64ByPubKey(pair.getPublic());
		String pri = KeyTools.getBase64ByPriKey(pair.getPrivate());
		assertArrayEquals(pair.getPublic().getEncoded(), KeyTools.getPubKeyByBASE64(pub).getEncoded());
		assertArrayEquals(pair.getPrivate().getEncoded(), KeyTools.getPriKeyByBASE64(pri).getEncoded());

		SecretKey sym = new SymFactory().genKey();
		String sealed = KeyTools.getBase64PriKeyEncode(sym, pair.getPrivate());
		assertNotEquals(pri, sealed);
		assertArrayEquals(pair.getPrivate().getEncoded(), KeyTools.getPriKeyDecode(sym, sealed).getEncoded());
		// Both string decoders return the same Base64 text that getBase64ByPriKey produced for the
		// plain key.
		assertEquals(pri, KeyTools.getPriKeyDecodeStr(sym, sealed));
		assertEquals(pri, KeyTools.getPriKeyStrDecode(sym, sealed));
	}

	@Test
	void badInputGivesNull() {
		KeyPair pair = Fixtures.rsa();
		String sealed = KeyTools.getBase64PriKeyEncode(new SymFactory().genKey(), pair.getPrivate());
		// A different, freshly generated key cannot unwrap it.
		assertNull(KeyTools.getPriKeyDecode(new SymFactory().genKey(), sealed));
		// Private-key Base64 passed to the public-key decoder gives null, not an exception.
		assertNull(KeyTools.getPubKeyByBASE64(KeyTools.getBase64ByPriKey(pair.getPrivate())));
	}
}
