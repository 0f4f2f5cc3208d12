/*
 * Implements KeyApi over a hardware key device reached through a shared PKCS11Coskey, loaded from
 * the library named by lib. A caller runs initializeKey first, then openSession with a slot and
 * PIN, and then the key, certificate and object calls, most of which forward to coskey.
 * closeSession and finalizeKey end that use. Signing and decryption run on the device with the key
 * stored for a usage. Verification and public-key encryption run in software through SignFactory
 * and DissymFactory.
 */
package com.cn.pelvera.pki.key.cos;

import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.p11.PKCS11Coskey;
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
 * @describe   Domestic keyimpl to cosKey
 */
public class CoskeyImpl implements KeyApi {
	/**
	 * Null until initializeKey runs, and reset to null by finalizeKey for libraries outside
	 * KeyFactory.FTCOSARRAY; any method that uses it in that state throws NullPointerException.
	 */
	protected PKCS11Coskey coskey = null;
	/**
	 * Left empty here; subclasses such as GeneralCoskey set it before initializeKey, and
	 * finalizeKey compares it against the FTCOSARRAY entries.
	 */
	protected String lib =  "";
	public CoskeyImpl() {
	}
	
	public static void main(String args[]) {
		new CoskeyImpl();
	}
	
	/**
	 * 加载动态库
	 * @throws PKCS11Exception
	 */
	public void initializeKey()throws PKCS11Exception{
		// The instance is fetched for this library first, so the loadLib call that follows acts on
		// it.
		coskey = PKCS11Coskey.getInstance(lib);
		coskey.loadLib(lib);
	}
	
	/**
	 * 检测密钥盾连接数
	 */
	public String[] getLabel() throws PKCS11Exception{
		return coskey.checkSealInserted();
	}
	
	/**
	 * 获取当前所有连接上的密钥盾的SLOT_NUM
	 * @throws PKCS11Exception
	 */
    public  String[]  getAllSlots() throws PKCS11Exception{
		return coskey.checkSealInserted();
    }
	
	/**
	 * 打开当前可访问的密钥盾
	 * @param slotnum 
	 * @param pin 
	 * @return boolean
	 * @throws PKCS11Exception
	 */
	public boolean openSession(int slotnum, String pin)throws PKCS11Exception{
		int sessionType = 6;
		return coskey.openSession(sessionType,slotnum,pin);
    }
	 
	 /**
	  * 关闭当前连接   
	  */
	public void closeSession(int slotnum)throws PKCS11Exception{
		coskey.closeSession(slotnum);
    }
	
	/**
	 * 分别close所有密钥连接和all slots
	 */
	public void finalizeKey(){
		boolean isFtSafe = false;
		// Each FTCOSARRAY entry must hold a '#' with text after it, since part [1] is compared
		// with lib; an entry such as "a#" splits to one element and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0, len = KeyFactory.FTCOSARRAY.length; i < len; i++) {
			String ftLib = KeyFactory.FTCOSARRAY[i];
			String[] ftLibI = ftLib.split("#");
			// For example, with entry "x#y" and lib "y" the match sets isFtSafe, so the module
			// stays loaded and coskey stays usable without another initializeKey.
			if (lib.equals(ftLibI[1])) {
				isFtSafe = true;
				break;
			}
		}
		// Any other library is finalized and coskey dropped, so initializeKey must run again
		// before the next use.
		if (!isFtSafe) {
			coskey.finalize();
			coskey = null;
		}
	}
	
	/**
	 * set RSA Label
	 */
	public void setName(String name){
		coskey.setName(name);
	}
	
	/**
	 * gen key
	 */
	public int generateKeyPair(int keyUsage) throws Exception{
		return coskey.generateKeyPair(keyUsage);
	}
	
	/**
	 * save private key
	 */
	public int setPrivateKey(int keyUsage, PrivateKey prikey){
		return coskey.setPrivateKey(keyUsage, prikey);	
	}
	/**
	 * 私钥不可导出，始终返回null
	 */
	public PrivateKey getPrivate(int keyUsage){
		// Private keys stay on the token, so this always returns null whatever keyUsage is given.
		return null;
	}
	
	/**
	 * save public key
	 */
	public int setPublicKey(int keyUsage, PublicKey pubkey){
		return coskey.setPublicKey(keyUsage, pubkey);	
	}
	
	/**
	* return public Key
	*/
	public PublicKey getPublicKey(int keyUsage){
		// Any failure is printed and turned into null, so a caller cannot tell a missing key from
		// a device error.
		try {
			return coskey.getPublicKey(keyUsage);
		}catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public int setCertificate(int keyUsage, Certificate cert){
		try {
			return coskey.set509Cert(keyUsage, cert);
		}catch (Exception ex) {
			// Every exception becomes USBKEY_CREATE_OBJECT_ERROR; the exception itself is discarded.
			return USBKEY_CREATE_OBJECT_ERROR;	
		}
	}
	
	public int resetCertificate(int keyUsage, Certificate cert){
		try {
			return coskey.resetCertificate(keyUsage, cert);
		}catch (Exception ex) {
			// Maps every exception to the same error code as setCertificate.
			return USBKEY_CREATE_OBJECT_ERROR;	
		}
	}
	
	public X509Certificate getCertificate(int keyUsage){
		try {
			return coskey.getX509Cert(keyUsage);
		}catch (Exception ex) {
			// Null covers both an absent certificate and a failed read.
			return null;	
		}
	}

	/**
	 * This form answers false without querying the device; the overload that takes an object type
	 * asks coskey.
	 */
	public boolean isObjectExist(int keyUsage){
		return false;
	}
	
	/**
	* isObjectExist 
	* 返回Key对象是否存在
	*/
	public boolean isObjectExist(int keyUsage,Integer objtype)throws Exception{
		return coskey.isObjectExist(keyUsage,objtype);
	}
	
	/**
	 * 删除密钥盾上指定密钥的私钥、公钥和证书
	 * @param keyUsage 密钥用途
	 */
	public void removeObject(int keyUsage) {
		// The private key, public key and certificate for one usage are removed in that order by
		// three separate calls.
		coskey.removeObject(keyUsage,PRIVATE_KEY);
		coskey.removeObject(keyUsage,PUBLIC_KEY);
		coskey.removeObject(keyUsage,CERTIFICATE);
	}
	public void removeObject(int keyUsage,Integer objtype)throws Exception{
		coskey.removeObject(keyUsage,objtype);
	}
	/**
	 * 密钥盾是否为空
	 * @return boolean
	 */
	public boolean isEmpty()throws Exception{
		return coskey.isEmpty();
	}
	/**
	 * 清空密钥盾内数据
	 */
	public void removeAll() throws Exception{
		// The loop ends only once isEmpty reports true, so it relies on each no-argument
		// removeObject call deleting at least one object.
		while(!coskey.isEmpty()){
			coskey.removeObject();
		}
	}
	
	public byte[] sign(byte[] inData, int keyUsage)throws Exception{	
		// 用途1和4的密钥不能签名
		if (keyUsage==KEYUSAGE_ENCRYPT || keyUsage==KEYUSAGE_STORAGE){
			throw new Exception("\u5bc6\u94a5\u5bf9\u6ca1\u6709\u7b7e\u540d\u529f\u80fd");
		}else
			return coskey.sign(inData, keyUsage);
	}
	
	/**
	 * Runs in software and needs no open session.
	 */
	public boolean verify(PublicKey pubKey, byte[] signedData, byte[] sourceData) throws Exception {
		return new SignFactory().verify(pubKey, signedData, sourceData);
	}
	
	/**
	 * Encrypts in software with the given public key; no device key is involved.
	 */
	public byte[] encrypt(byte[] inData,PublicKey key )throws Exception{
		return new DissymFactory().encode(key, inData);
	}
	
	public byte[] decrypt(byte[] inBuff, int keyUsage) throws Exception{
		// 用途2的密钥不能解密
		if (keyUsage==KEYUSAGE_SIGNATURE)
			throw new Exception("\u5bc6\u94a5\u5bf9\u6ca1\u6709\u89e3\u5bc6\u529f\u80fd");
		else
			return coskey.decrypt(inBuff,keyUsage);
	}
	
	public KeyPair getKeyPair(int keyLen) {
		throw new UnsupportedOperationException("Method getKeyPair() not yet implemented.");
	}

	public KeyPair getEncryptKeyPair(int keyLen) {
		throw new UnsupportedOperationException("Method getKeyPair() not yet implemented.");
	}
	public SecretKey getSecretKey(String kalgorithm, int keyLength)throws Exception {
		throw new UnsupportedOperationException("Method getSecretKey() not yet implemented.");
	}
	public byte[] symEncrypt(byte[] plain, SecretKey key)throws Exception {
		throw new UnsupportedOperationException("Method symEncrypt() not yet implemented.");
	}
	public byte[] symDecrypt(byte[] content, SecretKey key)throws Exception {	
		throw new UnsupportedOperationException("Method symDecrypt() not yet implemented.");
	}
	
	public Map getAllCertsInKey()throws Exception{
		return coskey.getAllCertsInKey();
	}
	
	public List getLabelOfUsedKeyContainer()throws Exception{
		return coskey.getLabelOfUsedKeyContainer();
	}
}
