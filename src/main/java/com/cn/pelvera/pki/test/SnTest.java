/*
 * Signs and verifies a fixed byte string with a key on a token. Each accessor opens its own
 * session with a fixed PIN, selects the key named keyName, reads one signature-use item and closes
 * the token in finally. Then t signs with the private key and verifies the result against the
 * certificate.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import sun.misc.BASE64Encoder;

public class SnTest {
	private String keyName, pass;

	public SnTest(String keyName, String pass) {
		this.keyName = keyName;
		this.pass = pass;
	}

	public X509Certificate keyCert() {
		KeyApi key = KeyFactory
				.createKey("1#gfasealpkcs11");
		try {
			key.initializeKey();
			key.getLabel();
			key.openSession(0, "1234");
			// The loop sets the name at most once, and only when the token reports at least one
			// label; with none, no key name is set before getCertificate.
			String[] labels = key.getLabel();
			for (int i = 0; i < labels.length; i++) {
				key.setName(keyName);
				break;
			}
			X509Certificate cert = key.getCertificate(KeyApi.KEYUSAGE_SIGNATURE);
			return cert;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			key.finalizeKey();
		}
	}

	public PublicKey keyPub() {
		KeyApi key = KeyFactory
				.createKey("1#gfasealpkcs11");
		try {
			key.initializeKey();
			key.getLabel();
			key.openSession(0, "1234");
			String[] labels = key.getLabel();
			for (int i = 0; i < labels.length; i++) {
				key.setName(keyName);
				break;
			}
			PublicKey pub = key.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE);
			return pub;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			key.finalizeKey();
		}
	}

	public PrivateKey keyPri() {
		KeyApi key = KeyFactory
				.createKey("1#gfasealpkcs11");
		try {
			key.initializeKey();
			key.getLabel();
			key.openSession(0, "1234");
			String[] labels = key.getLabel();
			for (int i = 0; i < labels.length; i++) {
				key.setName(keyName);
				break;
			}
			PrivateKey prikey = key.getPrivate(KeyApi.KEYUSAGE_SIGNATURE);
			return prikey;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			key.finalizeKey();
		}
	}

	public void t() {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		SignFactory signFactory = new SignFactory();
		// keyPri and keyCert each open and close a separate session, so the signature and the
		// verifying certificate come from two sessions selecting the same key name.
		byte[] signature = signFactory.sign(this.keyPri(), "lyd".getBytes());
		System.out
				.println(new BASE64Encoder().encode(keyCert().getPublicKey()
						.getEncoded()));
		boolean verified = signFactory.verify(this.keyCert(), signature, "lyd"
				.getBytes());
		System.out.println(verified);
	}

	public static void main(String[] arg) {
		SnTest test = new SnTest("test", "1234");
		test.t();
	}

}
