/*
 * Abstract KeyApi whose key operations run in software. Key material comes from a private
 * DAJCEExt, and the cryptographic work from SymFactory, DissymFactory and SignFactory instances
 * that a subclass must assign, as DAKeyApp does in its constructor. Here the int parameter of the
 * key methods is a key length handed to DAJCEExt. setName sets the SecureRandom algorithm name
 * that DAJCEExt uses.
 */
package com.cn.pelvera.pki.key.da;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.alg.sym.SymFactory;
import com.ibm.pkcs11.PKCS11Exception;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * @describe :看起来像BC，只是这里用的是大科的
 *  
 */
public abstract class DAKeyApiImpl implements KeyApi{
	private DAJCEExt dajce = new DAJCEExt();
	protected PKIConfig conf = PKIInit.getConfig();
	/**
	 * These three stay null unless a subclass assigns them, and any method that uses one before
	 * that throws NullPointerException.
	 */
	protected SymFactory symEncrypt = null;
	protected DissymFactory dissymEncrypt = null;
	protected SignFactory sign = null;
	
	/**
	 * Must run before any key generation, since DAJCEExt looks up its SecureRandom by this value.
	 */
	public void setName(String keyNum){
		dajce.setRsaKeyNumber(keyNum);
	}
	
	/**
	 * Each call generates a new pair of the given length, so the result is not the public half of
	 * a key returned by getPrivate.
	 */
	public PublicKey getPublicKey(int keyLength){
		return dajce.getPublic(keyLength);
	}
	
	public PrivateKey getPrivate(int keyLength){
		return dajce.getPrivate(keyLength);
	}
	
	public byte[] sign(byte[] source,int keyLength)throws Exception{
			return sign.sign(dajce.getPrivate(keyLength),source);
	}
	
	public boolean verify(PublicKey pubKey,byte[] signedData,byte[] sourceData)throws Exception{
		return sign.verify(pubKey, signedData, sourceData);	
	}
	
	public byte[] decrypt(byte[] source,int keyLength) throws Exception{
		return dissymEncrypt.decode(dajce.getPrivate(keyLength),source);			
	}
	
	public byte[] encrypt(byte[] source,PublicKey key) throws Exception{
		return dissymEncrypt.encode(key,source);			
	}
	
	/**
	 * Both this and getEncryptKeyPair build the same kind of RSA pair through DAJCEExt and return
	 * null if generation fails.
	 */
	public KeyPair getKeyPair(int keyLength){
		return dajce.genKeyPair(keyLength);
	}
	
	public KeyPair getEncryptKeyPair(int keyLength){
		return dajce.genKeyPair(keyLength);
	}
	
	/**
	 * alg is passed to KeyGenerator for the configured provider; an unknown name or length yields
	 * null.
	 */
	public SecretKey getSecretKey(String alg,int keyLen){
		return dajce.genSecretKey(alg, keyLen);
	}
	
	/**
	 * Encryption and decryption share the one SymFactory, so both use the same provider.
	 */
	public byte[] symEncrypt(byte[] plain, SecretKey key){
		return symEncrypt.encode(key, plain);
	}
	
	public  byte[] symDecrypt(byte[] content, SecretKey key){
		return symEncrypt.decode(key, content);
	}

	public void closeSession(int num) throws PKCS11Exception {
	}

	public void finalizeKey() {
	}
	public int generateKeyPair(int keyLength) throws Exception {
		return 0;
	}
	public int setPrivateKey(int keyLength,PrivateKey prikey){
		return 0;
	}	
	/**
	 * save public key
	 */
	public int setPublicKey(int keyLength, PublicKey pubkey){
		return 0;
	}
	
	public int setCertificate(int keyLength, Certificate cert){
		return 0;
	}
	
	public int resetCertificate(int keyLength, Certificate cert){
		return 0;
	}

	public X509Certificate getCertificate(int keyLength){
			return null;	
	}
	
	public String[] getLabel() throws PKCS11Exception {
		return null;
	}

	public String[] getAllSlots() throws PKCS11Exception {
		return null;
	}

	public void initializeKey() throws PKCS11Exception {
	}

	public boolean isEmpty() throws Exception {
		return false;
	}

	public boolean isObjectExist(int keyLength) throws Exception {
		return true;
	}

	public boolean openSession(int slotnum, String pin) throws PKCS11Exception {
		return true;
	}

	public void removeAll() throws Exception {
	}

	public void removeObject(int keyLength) throws Exception{
	}
	public Map getAllCertsInKey(){
		return null;
	}
	public List getLabelOfUsedKeyContainer(){
		return null;
	}
}
