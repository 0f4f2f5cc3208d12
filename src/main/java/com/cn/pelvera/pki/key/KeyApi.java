/*
 * Declares the contract shared by token-backed and keystore-backed key stores. It covers storing
 * and reading keys and certificates by key usage, signing and verifying, and public-key encryption
 * and decryption. The shown implementations set up with initializeKey and openSession and release
 * with closeSession and finalizeKey. Methods taking an int keyUsage expect one of the KEYUSAGE_
 * constants, and int results are status codes where 0 means success.
 */
package com.cn.pelvera.pki.key;

import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public interface KeyApi
{

	/**
	 * Object-class codes taken from the PKCS#11 library's object constants; as interface fields
	 * they are implicitly static and final, held as boxed Integer.
	 */
	public  Integer PRIVATE_KEY = PKCS11Object.PRIVATE_KEY;
	public  Integer PUBLIC_KEY = PKCS11Object.PUBLIC_KEY;
	public  Integer CERTIFICATE = PKCS11Object.CERTIFICATE;
	public static final int SERIAL_SESSION = 4;
	public static final int RW_SESSION = 2;
	public static final int USER_SESSION = 3;
	public static final int RSA_PKCS = 1;
	public static final int SHA1withRSA = 6;
	public static final int DES_KEY_GEN = 288;
	public static final int DES_CBC_PAD = 293;
	public static final String RSA = "RSA";
	public static final int KEY_FIRST = 0;
	public static final int KEY_SECOND = 1;
	/**
	 * Usage selectors are distinct powers of two, but the implementations compare a usage with ==
	 * rather than testing bits, so a combined value such as 3 is refused by neither the sign check
	 * nor the decrypt check.
	 */
	public static final int KEYUSAGE_ENCRYPT = 1;
	public static final int KEYUSAGE_SIGNATURE = 2;

	public static final int KEYUSAGE_STORAGE = 4;
	public static final int KEYUSAGE_NORMAL = 8;

	/**
	 * Text suffixes, one per usage, in the same order as the four usage values above.
	 */
	public static final String KEYUSAGE_ENCERYPT_SIGNAL = "_EN";
	public static final String KEYUSAGE_SIGNATURE_SIGNAL = "_SI";
	public static final String KEYUSAGE_STORAGE_SIGNAL = "_ST";
	public static final String KEYUSAGE_NORMAL_SIGNAL = "_NM";

	/**
	 * Status codes; 0 means success, and KeyApiImpl.generateKeyPair returns
	 * USBKEY_GENERATEKEYPAIR_ERROR (6) when no pair is produced.
	 */
	public static final int USBKEY_SUCCESS = 0;
	public static final int USBKEY_NOT_PRESENT = 1;  
	public static final int USBKEY_CREATE_SESSION_FAILED = 2;  
	public static final int USBKEY_UNINITIALIZE = 3;  
	public static final int USBKEY_PARAMETER_ERROR = 4;   
	public static final int USBKEY_PIN_ERROR = 5;   
	public static final int USBKEY_GENERATEKEYPAIR_ERROR = 6;    
	public static final int USBKEY_CREATE_OBJECT_ERROR = 7;  
	public static final int USBKEY_NO_OBJECT = 8;  
	public static final int USBKEY_SIGN_FALIED = 9;  
	public static final int USBKEY_ENCRYPT_FALIED = 10;  
	public static final int USBKEY_BASE64_DECODE_ERROR = 11;
	public static final int USBKEY_FINALIZE_ERROR = 12;    
	public static final int USBKEY_GENERAL_ERROR = 13;
	public static final int USBKEY_LOAD_P11DLL_ERROR = 14;
	public static final int USBKEY_INIT_PIN_ERROR = 15;
	public static final int USBKEY_GENERATE_PUBLIC_KEY_ERROR = 16;
		/**
		 * The token implementation hands the name to its PKCS#11 wrapper; the keystore
		 * implementation uses it as the entry alias.
		 */
		public void setName(String name);

		public int generateKeyPair(int keyUsage) throws Exception;

		/**
		 * The token implementation returns -1 for caught certificate-encoding or PKCS#11 failures;
		 * its getters return null on caught exceptions.
		 */
		public int setCertificate(int keyUsage, Certificate cert);
		public int resetCertificate(int keyUsage, Certificate cert);
		public int setPublicKey(int keyUsage, PublicKey pubkey);

		public int setPrivateKey(int keyUsage, PrivateKey prikey);

		public PrivateKey getPrivate(int keyUsage);

		public PublicKey getPublicKey(int keyUsage);
		public X509Certificate getCertificate(int keyUsage);

		public boolean isObjectExist(int keyUsage) throws Exception;

		public void removeObject(int keyUsage) throws Exception;

		public boolean isEmpty() throws Exception;

		public void removeAll() throws Exception;

		/**
		 * priKeyId is treated as a key usage by the token implementation, which refuses ENCRYPT
		 * and STORAGE; the keystore implementation ignores it and signs with its single alias.
		 */
		public byte[] sign(byte[] inData, int priKeyId) throws Exception;

		public boolean verify(PublicKey pubKey, byte[] signedData, byte[] sourceData) throws Exception;

		public byte[] decrypt(byte[] deCrypted, int deCryptKeyId) throws Exception;

		public byte[] encrypt(byte[] enCrypted, PublicKey key) throws Exception;

		public void initializeKey() throws PKCS11Exception;

		/**
		 * ps unlocks the keys: the token implementation passes it to its wrapper, and the keystore
		 * implementation uses it as the store password and ignores num.
		 */
		public boolean openSession(int num, String ps) throws PKCS11Exception;

		public void closeSession(int num) throws PKCS11Exception;

		public String[] getLabel() throws PKCS11Exception;

		public String[] getAllSlots() throws PKCS11Exception;

		public void finalizeKey();

		/**
		 * Neither shown implementation reads keyLength: the token class returns
		 * DissymFactory.genKey() and the keystore class pairs its stored keys.
		 */
		KeyPair getKeyPair(int keyLength);

	 KeyPair getEncryptKeyPair(int keyLength);


		  public SecretKey getSecretKey(String alg, int keyLen) throws Exception;

		  public byte[] symEncrypt(byte[] plain, SecretKey key) throws Exception;

		  public byte[] symDecrypt(byte[] content, SecretKey key) throws Exception;
		  public Map getAllCertsInKey() throws Exception;

		   public List getLabelOfUsedKeyContainer() throws Exception;
}
