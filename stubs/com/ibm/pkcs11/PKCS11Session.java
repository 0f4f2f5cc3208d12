/*
 * 替身 (stand-in): PKCS#11 Java 封装的会话, 在软件令牌 (见 PKCS11Slot) 上工作.
 * 密码运算交给 JDK. 支持的机制: 0 RSA 密钥对生成, 1 RSA PKCS#1, 6 SHA-1 RSA PKCS#1 签名,
 * 0x120 DES 密钥生成, 0x125 DES-CBC-PAD, 0x210 MD5, 0x220 SHA-1.
 */
package com.ibm.pkcs11;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PKCS11Session {
	private static final int CLASS = 0, VALUE = 17, KEY_TYPE = 256, MODULUS = 288, MODULUS_BITS = 289,
			PUBLIC_EXPONENT = 290;
	private static final Integer CKK_DES = 0x13;

	private final PKCS11Slot token;
	private Iterator<PKCS11Object> found;
	private Cipher cipher;
	private Signature signature;
	private MessageDigest digest;

	PKCS11Session(PKCS11Slot token) {
		this.token = token;
	}

	/**
	 * Any non-empty PIN is accepted and no later call requires a login, whereas a PKCS#11 token
	 * checks the PIN and fails with CKR_PIN_INCORRECT.
	 */
	public void login(boolean securityOfficer, String pin) {
		if (pin == null || pin.isEmpty()) {
			throw new PKCS11Exception("CKR_PIN_INCORRECT");
		}
	}

	public void logout() {
	}

	/**
	 * Does nothing, so the session keeps working after close, unlike a PKCS#11 session.
	 */
	public void close() {
	}

	public void findObjectsInit(int[] types, Object[] values) {
		List<PKCS11Object> matches = new ArrayList<PKCS11Object>();
		for (PKCS11Object obj : token.objects) {
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				match = Objects.deepEquals(obj.getAttributeValue(types[i]), values[i]);
			}
			if (match) {
				matches.add(obj);
			}
		}
		found = matches.iterator();
	}

	/**
	 * Without a prior findObjectsInit, or after findObjectsFinal, this throws
	 * NullPointerException, where PKCS#11 reports CKR_OPERATION_NOT_INITIALIZED.
	 */
	public PKCS11Object findObject() {
		return found.hasNext() ? found.next() : null;
	}

	public void findObjectsFinal() {
		found = null;
	}

	public PKCS11Object createObject(int[] types, Object[] values) {
		PKCS11Object obj = new PKCS11Object(token, types, values);
		token.objects.add(obj);
		return obj;
	}

	/**
	 * The param argument and CKA_TOKEN are ignored: both keys always stay on the token, and the
	 * private key's exponents and primes stay readable whatever CKA_SENSITIVE says, unlike a
	 * PKCS#11 token.
	 */
	public PKCS11Object[] generateKeyPair(int mechanism, Object param, int[] publicTypes,
			Object[] publicValues, int[] privateTypes, Object[] privateValues) {
		check(mechanism == 0, "CKR_MECHANISM_INVALID");
		PKCS11Object pub = new PKCS11Object(token, publicTypes, publicValues);
		PKCS11Object pri = new PKCS11Object(token, privateTypes, privateValues);
		Object exponent = pub.getAttributeValue(PUBLIC_EXPONENT);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(new RSAKeyGenParameterSpec((Integer) pub.getAttributeValue(MODULUS_BITS),
					exponent == null ? RSAKeyGenParameterSpec.F4 : (BigInteger) exponent));
			java.security.KeyPair pair = generator.generateKeyPair();
			RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();
			BigInteger[] parts = { key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
					key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(),
					key.getCrtCoefficient() };
			pub.setAttributeValue(CLASS, PKCS11Object.PUBLIC_KEY);
			pub.setAttributeValue(KEY_TYPE, PKCS11Object.RSA);
			pub.setAttributeValue(MODULUS, parts[0]);
			pub.setAttributeValue(PUBLIC_EXPONENT, parts[1]);
			pri.setAttributeValue(CLASS, PKCS11Object.PRIVATE_KEY);
			pri.setAttributeValue(KEY_TYPE, PKCS11Object.RSA);
			pri.setAttributeValue(MODULUS, parts[0]);
			for (int i = 1; i < parts.length; i++) {
				pri.setAttributeValue(PUBLIC_EXPONENT + i - 1, parts[i]);
			}
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_FUNCTION_FAILED", e);
		}
		token.objects.add(pub);
		token.objects.add(pri);
		return new PKCS11Object[] { pub, pri };
	}

	public PKCS11Object generateKey(int mechanism, Object param, int[] types, Object[] values) {
		check(mechanism == 0x120, "CKR_MECHANISM_INVALID");
		// CKA_CLASS comes only from the template; if it is missing, toKey treats the object as an
		// RSA private key, while a token gives a generated DES key the class CKO_SECRET_KEY.
		PKCS11Object key = createObject(types, values);
		try {
			key.setAttributeValue(VALUE, KeyGenerator.getInstance("DES").generateKey().getEncoded());
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_FUNCTION_FAILED", e);
		}
		key.setAttributeValue(KEY_TYPE, CKK_DES);
		return key;
	}

	public void signInit(int mechanism, Object param, PKCS11Object key) {
		signature = signature(mechanism);
		try {
			signature.initSign((PrivateKey) toKey(key));
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID", e);
		}
	}

	public int sign(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		try {
			signature.update(in, inOffset, inLength);
			// An output buffer that is too small ends in CKR_FUNCTION_FAILED here rather than the
			// CKR_BUFFER_TOO_SMALL a token returns.
			return signature.sign(out, outOffset, out.length - outOffset);
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_FUNCTION_FAILED", e);
		}
	}

	public void verifyInit(int mechanism, Object param, PKCS11Object key) {
		signature = signature(mechanism);
		try {
			signature.initVerify((PublicKey) toKey(key));
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID", e);
		}
	}

	public boolean verify(byte[] in, int inOffset, int inLength, byte[] sig, int sigOffset, int sigLength) {
		try {
			signature.update(in, inOffset, inLength);
			return signature.verify(sig, sigOffset, sigLength);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	public void encryptInit(int mechanism, Object param, PKCS11Object key) {
		cipherInit(Cipher.ENCRYPT_MODE, mechanism, param, key);
	}

	public int encrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		return cipher(in, inOffset, inLength, out, outOffset);
	}

	public void decryptInit(int mechanism, Object param, PKCS11Object key) {
		cipherInit(Cipher.DECRYPT_MODE, mechanism, param, key);
	}

	public int decrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		return cipher(in, inOffset, inLength, out, outOffset);
	}

	public void digestInit(int mechanism, Object param) {
		check(mechanism == 0x210 || mechanism == 0x220, "CKR_MECHANISM_INVALID");
		try {
			digest = MessageDigest.getInstance(mechanism == 0x210 ? "MD5" : "SHA-1");
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_FUNCTION_FAILED", e);
		}
	}

	public int digest(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		try {
			digest.update(in, inOffset, inLength);
			return digest.digest(out, outOffset, out.length - outOffset);
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_BUFFER_TOO_SMALL", e);
		}
	}

	private static void check(boolean condition, String error) {
		if (!condition) {
			throw new PKCS11Exception(error);
		}
	}

	private static Signature signature(int mechanism) {
		check(mechanism == 6, "CKR_MECHANISM_INVALID");
		try {
			return Signature.getInstance("SHA1withRSA");
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_FUNCTION_FAILED", e);
		}
	}

	private void cipherInit(int mode, int mechanism, Object param, PKCS11Object key) {
		check(mechanism == 1 || mechanism == 0x125, "CKR_MECHANISM_INVALID");
		try {
			if (mechanism == 1) {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(mode, toKey(key));
			} else {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(mode, toKey(key), new IvParameterSpec((byte[]) param));
			}
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID", e);
		}
	}

	private int cipher(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
		try {
			return cipher.doFinal(in, inOffset, inLength, out, outOffset);
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception("CKR_FUNCTION_FAILED", e);
		}
	}

	/**
	 * 由令牌对象的属性构造 JDK 密钥: RSA 公钥, RSA 私钥或 DES 密钥.
	 */
	private static Key toKey(PKCS11Object obj) throws GeneralSecurityException {
		check(obj != null, "CKR_KEY_HANDLE_INVALID");
		Object type = obj.getAttributeValue(CLASS);
		if (PKCS11Object.SECRET_KEY.equals(type)) {
			return new SecretKeySpec(obj.getByteArrayAttributeValue(VALUE), "DES");
		}
		KeyFactory factory = KeyFactory.getInstance("RSA");
		BigInteger[] v = new BigInteger[8];
		for (int i = 0; i < v.length; i++) {
			v[i] = obj.getBigIntegerAttributeValue(MODULUS + (i == 0 ? 0 : i + 1));
		}
		if (PKCS11Object.PUBLIC_KEY.equals(type)) {
			return factory.generatePublic(new RSAPublicKeySpec(v[0], v[1]));
		}
		return factory.generatePrivate(new RSAPrivateCrtKeySpec(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]));
	}
}
