/*
 * Adapts a hardware token reached through a PKCS11Ext wrapper to KeyApi, with one wrapper in p11
 * shared by every method. initializeKey creates the wrapper from lib, and finalizeKey unloads it
 * and clears p11, so token calls are valid only between the two. Reads and writes are forwarded to
 * p11 per key usage. sign and decrypt fetch the private key from the token and run SignFactory or
 * DissymFactory on it, while verify and encrypt need only the given public key.
 */
package com.cn.pelvera.pki.key;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.p11.PKCS11Ext;
import com.ibm.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public abstract class KeyApiImpl implements KeyApi {
	/**
	 * Null until initializeKey runs; each token method dereferences it.
	 */
	protected PKCS11Ext p11 = null;
	/**
	 * Read once when the instance is built; the private- and public-key lookups pass
	 * conf.getDisSymAlg() to the wrapper.
	 */
	protected PKIConfig conf = PKIInit.getConfig();
	/**
	 * initializeKey reads this, so it must hold the library name before that call.
	 */
	protected String lib = "";
	private DissymFactory encrypt = new DissymFactory();
	private SignFactory sign = new SignFactory();

	/**
	 * Either caught exception yields -1; otherwise the wrapper's own status is returned unchanged.
	 */
	public int setCertificate(int keyUsage, Certificate cert) {
		try {
			return p11.set509Cert(keyUsage, cert);
		}
		catch (CertificateEncodingException ex) {
			return -1;
		}
		catch (PKCS11Exception ex) {
			return -1;
		}
	}

	public int resetCertificate(int keyUsage, Certificate cert) {
		try {
			return p11.resetCertificate(keyUsage, cert);
		}
		catch (CertificateEncodingException ex) {
			return -1;
		}
		catch (PKCS11Exception ex) {
			return -1;
		}
	}

	public X509Certificate getCertificate(int keyUsage) {
		try {

			return p11.getX509Cert(keyUsage);
		}
		catch (CertificateException ex) {
			return null;
		}
		catch (NoSuchProviderException ex) {
			return null;
		}
	}

	public int setPublicKey(int keyUsage, PublicKey pubkey) {
		return p11.setPublicKey(keyUsage, pubkey);
	}

	/**
	 * All four checked failures collapse to null, so null stands for any of them as well as for
	 * whatever the wrapper itself returns.
	 */
	public PublicKey getPublicKey(int keyUsage) {
		try {
			return p11.getPublicKey(keyUsage, conf.getDisSymAlg());
		}
		catch (InvalidKeySpecException ex) {
			return null;
		}
		catch (NoSuchAlgorithmException ex) {
			return null;
		}
		catch (CertificateException ex) {
			return null;
		}
		catch (NoSuchProviderException ex) {
			return null;
		}
	}

	public PrivateKey getPrivate(int keyUsage) {
		try {
			return p11.getPrivateKey(keyUsage, conf.getDisSymAlg());
		}
		catch (InvalidKeySpecException ex) {
			return null;
		}
		catch (NoSuchAlgorithmException ex) {
			return null;
		}
		catch (InvalidKeyException ex) {
			return null;
		}
		catch (PKCS11Exception ex) {
			return null;
		}
	}

	public int setPrivateKey(int keyUsage, PrivateKey prikey) {
		return p11.setPrivateKey(keyUsage, prikey);
	}

	/**
	 * The private half is stored first, and the public half only when that write returned 0. For
	 * example, a private write returning 5 is returned as is and setPublicKey is skipped.
	 */
	public int generateKeyPair(int keyUsage) throws Exception {
		KeyPair kp = encrypt.genKey();
		if (kp == null) {
			return KeyApi.USBKEY_GENERATEKEYPAIR_ERROR;
		}
		int re = p11.setPrivateKey(keyUsage, kp.getPrivate());
		if (re == 0) {
			return p11.setPublicKey(keyUsage, kp.getPublic());
		}
		else
			return re;
	}

	/**
	 * Encrypt and storage usages throw; any other value signs with that usage's private key on the
	 * token.
	 */
	public byte[] sign(byte[] inData, int keyUsage) throws Exception {
		if (keyUsage == KeyApi.KEYUSAGE_ENCRYPT ||
			keyUsage == KeyApi.KEYUSAGE_STORAGE) {
			throw new Exception("密钥对没有签名功能");
		}

		// The key is read from the token on every call, and getPrivateKey's checked exceptions
		// propagate here, unlike getPrivate, which maps them to null.
		return sign.sign(p11.getPrivateKey(keyUsage,conf.getDisSymAlg()), inData);
	}

	public boolean verify(PublicKey pubKey, byte[] signedData, byte[] sourceData) {
		return sign.verify(pubKey, signedData, sourceData);

	}

	public byte[] decrypt(byte[] inData, int keyUsage) throws Exception {
		// Only the signature usage is refused; the encrypt, storage and normal usages all decrypt
		// with their own private key.
		if (keyUsage == KeyApi.KEYUSAGE_SIGNATURE) {
			throw new Exception("密钥对没有解密功能");
		}
		return encrypt.decode(p11.getPrivateKey(keyUsage,conf.getDisSymAlg()), inData);
	}

	public byte[] encrypt(byte[] inData, PublicKey key) throws Exception {
		return encrypt.encode(key, inData);
	}

	public void initializeKey() throws PKCS11Exception {
		p11 = new PKCS11Ext(this.lib);
	}

	/**
	 * Label and slot queries both return the same checkSealInserted result.
	 */
	public String[] getLabel() {
		return p11.checkSealInserted();
	}

	public String[] getAllSlots() {
		return p11.checkSealInserted();
	}

	public boolean openSession(int num, String ps) throws PKCS11Exception {
		return p11.openSession(num, ps);
	}

	public void closeSession(int num) {
		p11.closeSession(num);
	}

	/**
	 * Afterwards p11 is null, so initializeKey must run again before any other token call.
	 */
	public void finalizeKey() {
		p11.unloadLib();
		p11 = null;
	}

	public void setName(String name) {
		p11.setKeyName(name);
	}

	public boolean isObjectExist(int keyUsage) {

		return p11.isObjectExist(keyUsage);
	}

	public void removeObject(int keyUsage) {
		p11.removeObject(keyUsage);
	}

	/**
	 * Removes one object at a time through the argument-less removeObject and rechecks isEmpty
	 * after each removal, stopping once the wrapper reports no objects.
	 */
	public void removeAll() {
		boolean isNull = p11.isEmpty();

		while (!isNull) {
			p11.removeObject();
			isNull = p11.isEmpty();
		}
	}

	public boolean isEmpty() {
		return p11.isEmpty();
	}

	/**
	 * keyLength is ignored; the result is whatever encrypt.genKey() returns, and unlike
	 * generateKeyPair nothing is written to the token.
	 */
	public KeyPair getKeyPair(int keyLength) {

		return encrypt.genKey();
	}

	public SecretKey getSecretKey(String alg, int keyLen) {
		return null;
	}

	public byte[] symEncrypt(byte[] plain, SecretKey key) {

		return null;
	}

	public byte[] symDecrypt(byte[] content, SecretKey key) {
		return null;
	}

	public Map getAllCertsInKey() throws Exception {

		return p11.getAllCertsInKey();
	}

	public List getLabelOfUsedKeyContainer() throws Exception {

		return p11.getLabelOfUsedKeyContainer();

	}

	public KeyPair getEncryptKeyPair(int keyLength) {
		throw new UnsupportedOperationException("Method getKeyPair() not yet implemented.");
	}

}
