/*
 * Generates RSA key pairs and secret keys through the JCE provider named in provider. Each
 * generator is seeded with a SecureRandom whose algorithm name is keyID, so setRsaKeyNumber must
 * run before generation. Any failure is printed and yields null.
 */
package com.cn.pelvera.pki.key.da;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class DAJCEExt {
	private String KEY_TYPE_ALG = "RSA";
	private String keyID;
	public static String provider = "DatechCrypto";
	public DAJCEExt() {
	}

	public static void main(String args[]) {

	}

	public void setRsaKeyNumber(String number) {
		this.keyID = number;
	}

	public KeyPair genKeyPair(int keyLength) {
		try {
			// An unset keyID makes this lookup fail, and the catch turns that failure into a null
			// result.
			SecureRandom secureRandom = SecureRandom.getInstance(keyID ,
				provider);
			KeyPairGenerator pg = KeyPairGenerator.getInstance(KEY_TYPE_ALG,
				provider);
			pg.initialize(keyLength, secureRandom);
			return pg.genKeyPair();
		} catch (Exception es) {
			es.printStackTrace();
			return null;
		}
		}
		
		public SecretKey genSecretKey(String alg,int keyLen) {
		try {
			SecureRandom sr=SecureRandom.getInstance(keyID ,provider);
			KeyGenerator skg=KeyGenerator.getInstance(alg,provider);
			skg.init(keyLen,sr);
			return skg.generateKey();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		}	
		

	/**
	 * Generates a whole new pair and keeps only its private half, so keys from getPrivate and
	 * getPublic come from different pairs.
	 */
	public PrivateKey getPrivate(int keyLength) {

		KeyPair pair = genKeyPair(keyLength);
		if (pair != null) {
			return pair.getPrivate();
		}
		return null;
	}

	public PublicKey getPublic(int keyLength) {
		KeyPair pair = genKeyPair(keyLength);
		if (pair != null) {
			return pair.getPublic();
		}
		return null;
	}

}
