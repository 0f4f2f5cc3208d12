/*
 * Wraps a native PKCS#11 library to store and use RSA key pairs, X.509 certificates and secret
 * keys on a token, and runs digest, sign, verify and encrypt/decrypt there. The usual order is
 * loadLib, then checkSealInserted to fill the slot array, then openSession on one slot index, then
 * setName, then the key and certificate methods, which all work through the single session field.
 * Every token object is found by a label built from the name plus a suffix for the key usage, so
 * writing and reading must use the same name and usage. Each lookup runs findObjectsInit,
 * findObject and findObjectsFinal and closes one search before the next starts, since PKCS#11
 * allows one active search per session.
 */
package com.cn.pelvera.pki.tools.p11;

import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;
import com.ibm.pkcs11.PKCS11Slot;
import com.ibm.pkcs11.nat.NativePKCS11;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * One instance holds one library handle, one slot list, one open session and one label name, so
 * every caller handed the same instance shares all four.
 */
public class PKCS11Coskey {
	
    /**
     * Native library handle, null until loadLib runs; finalize releases it through libFinalize.
     */
    private NativePKCS11 pkcs;

    /**
     * Filled by checkSealInserted; openSession and closeSession index into it, so
     * checkSealInserted must run first.
     */
    private PKCS11Slot[]                slot;

    /**
     * Logged-in session used by every token operation; null before openSession and after
     * closeSession.
     */
    private PKCS11Session session = null;
    
    /**
     * Created eagerly and returned by getInstance() and by getInstance(lib) for libraries listed
     * in KeyFactory.FTCOSARRAY.
     */
    private static PKCS11Coskey instance = new PKCS11Coskey();
    
    private int slotCount = 0;
    
    /**
     * Base of every object label through getKeyName; with the empty default a signature key's
     * label is just "_SI".
     */
    private String name = "";

    private PKCS11Coskey() {}

    public static PKCS11Coskey getInstance(){
    	return instance;
    }
    
    
    /**
     * Each FTCOSARRAY entry is split on "#" and lib is compared with its second field, so an entry
     * "a#b" matches lib "b"; an entry without "#" makes ftLibI[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static PKCS11Coskey getInstance(String lib){
    	boolean isFtSafe = false;
    	int ftLength = KeyFactory.FTCOSARRAY.length;
    	for(int i=0;i<ftLength; i++){
    		String ftLib = KeyFactory.FTCOSARRAY[i];
    		String[] ftLibI = ftLib.split("#");
    		if(lib.equals(ftLibI[1])){
    			 isFtSafe = true;
    			 break;
    		}
    	}
    	
    	// A matched library gets the shared instance and its session, slots and name; any other
    	// library gets a fresh instance with none of them set.
    	if(isFtSafe){
    		return instance;
    	}else{
    		return new PKCS11Coskey();
    	}
    }

    /**
     * 
     * @param driver
     *            （库名）
     */
    public void loadLib( String driver) {
        // Must run before checkSealInserted, which reads the slot list through this handle.
        pkcs = new NativePKCS11( driver);
       
    }

    @Override
    public void finalize() {
        // Releases the native library when the garbage collector finalizes this object.
        pkcs.libFinalize();
    }

    /**
     * 
     * @return
     */
    public boolean openSession( int sessionFlag, int slotIndex, String password)
            throws PKCS11Exception {
        // Cleared first, so if openSession throws the field stays null and closeSession does
        // nothing; if login throws, the opened session is kept and closeSession can still close
        // it.
        session = null;
        // slotIndex is a position in the array from the last checkSealInserted call, the same
        // position as in the label array it returned.
        session = slot[slotIndex].openSession( sessionFlag, null, null );
        session.login( false, password );
        return true;
    }

    /**
     * 
     * @param slotIndex
     */
    public void closeSession(int slotIndex) {
        // Does nothing when no session is open, so repeated calls are harmless.
        if (session != null) {
        	session.logout();
        	session.close();
            session = null;
            // Closes every remaining session on the slot too; slotIndex should be the one given to
            // openSession.
            slot[slotIndex].closeAllSessions();
        }
    }

    public String[] checkSealInserted() throws PKCS11Exception {
    	// Re-reads only slots with a token present, so indexes can shift between calls; label[i]
    	// always describes slot[i].
    	slot = pkcs.getSlotList( true );
    	slotCount = slot.length;
    	
    	String[] label = new String[slotCount];
      
    	for(int i=0;i<slotCount; i++){
    		label[i] = slot[i].getTokenInfo().label();
    	}
    	return label;
    }

    /**
     * 
     * @param name
     */
    public void setName(String name){
    	this.name = name;
    }
    
    /**
     * 
     * @param mech
     */
    public PKCS11Object generateKey( int mech ) {
        // CKA_CLASS, CKA_ENCRYPT, CKA_DECRYPT
        int[] keyT = { 0, 260, 261 };
        // Only class and the encrypt and decrypt flags are set, so the mechanism chooses algorithm
        // and length and CKA_TOKEN keeps the PKCS#11 default; the returned handle is the key for
        // symmetryEncrypt and symmetryDecrypt.
        Object[] keyV = { PKCS11Object.SECRET_KEY, PKCS11Object.TRUE, PKCS11Object.TRUE };
        return session.generateKey( mech, null, keyT, keyV );

    }

    /**
     * 
     * @param keyUsage
     * @return
     */
    public int generateKeyPair( int keyUsage ) {
        // 公钥指数 65537
        byte[] pubExp = new byte[] { 1, 0, 1 };
        // CKA_TOKEN, CKA_KEY_TYPE, CKA_LABEL, CKA_SUBJECT, CKA_ID, CKA_VERIFY, CKA_ENCRYPT,
        // CKA_MODULUS_BITS, CKA_PUBLIC_EXPONENT
        int pubKeyTypes_en[] = { 1, 256, 
        		3, 257, 
        		258, 266,
                260, 289,
                290 };
        // The exponent bytes {1, 0, 1} read as BigInteger give 0x010001 = 65537; the modulus is
        // fixed at 1024 bits, and label, subject and ID all come from the same usage name that
        // later lookups search for.
        Object pubKeyObjects_en[] = { PKCS11Object.TRUE, PKCS11Object.RSA, getKeyName(keyUsage), 
        		getKeyName(keyUsage).getBytes(),
                getKeyName(keyUsage).getBytes(), getSignatureAttr(keyUsage), getEncryptAttr(keyUsage), new Integer( 1024 ),
                new BigInteger( pubExp ) };
        // CKA_TOKEN, CKA_KEY_TYPE, CKA_LABEL, CKA_SUBJECT, CKA_ID, CKA_SIGN, CKA_DECRYPT
        int privateKeyTypes_en[] = { 1, 256, 
        		3, 257, 
        		258, 264,
                261 };
        // Must stay index-aligned with privateKeyTypes_en; the flags make a signature key
        // sign-only, an encryption key decrypt-only, and storage or normal keys both.
        Object privateObjects_en[] = { PKCS11Object.TRUE, PKCS11Object.RSA, getKeyName(keyUsage), 
        		getKeyName(keyUsage).getBytes(),
               getKeyName(keyUsage).getBytes(), getSignatureAttr(keyUsage), getEncryptAttr(keyUsage) };
        // CKM_RSA_PKCS_KEY_PAIR_GEN
        PKCS11Object pKeyPair[] = session
                .generateKeyPair( 0, null,
                        pubKeyTypes_en, pubKeyObjects_en,
                        privateKeyTypes_en, privateObjects_en );
        // Only a null result maps to the error code; exceptions from the library propagate to the
        // caller.
        if (pKeyPair == null)
            return KeyApi.USBKEY_GENERATEKEYPAIR_ERROR;
        return 0;
    }

    /**
     * 从智能印章中读出公钥
     * 
     * @param keyUsage
     *            密钥类别(加密密钥，签名密钥）
     * 
     * @return PublicKey
     * @throws NoSuchAlgorithmException,
     *             NoSuchProviderException ,CertificateException
     *             ,InvalidKeySpecException
     */

    public PublicKey getPublicKey( int keyUsage ) throws NoSuchProviderException, CertificateException,
            NoSuchAlgorithmException, InvalidKeySpecException {

        PublicKey pubkey = null;
        PKCS11Object privateKeyObject;
        // 首先获取私钥对象，目的锁定Module
        // CKA_CLASS, CKA_LABEL
        int atrTypes1[] = { 0, 3 };
        // The private key is found by label first, because its modulus is then used to find the
        // matching public key.
        Object atrObjects1[] = { PKCS11Object.PRIVATE_KEY, getKeyName(keyUsage) };
        session.findObjectsInit( atrTypes1, atrObjects1 );
        privateKeyObject = session.findObject();
        session.findObjectsFinal();
        if (privateKeyObject == null) {
            return null;
        }
        // 再用私钥对象的Module去获得公钥对象
        // CKA_CLASS, CKA_MODULUS
        int atrTypes[] = { 0, 288 };
        // Matching on modulus finds the public key of the same pair whatever its label.
        Object atrObjects[] = { PKCS11Object.PUBLIC_KEY,
        		privateKeyObject.getBigIntegerAttributeValue( 288 ) };
        session.findObjectsInit( atrTypes, atrObjects );
        PKCS11Object publicKeyObject = session.findObject();
        session.findObjectsFinal();
        if (publicKeyObject == null) {
            pubkey = null;
        } else {
            // CKA_MODULUS, CKA_PUBLIC_EXPONENT
            RSAPublicKeySpec origPubSpec = new RSAPublicKeySpec( publicKeyObject
                    .getBigIntegerAttributeValue( 288 ), publicKeyObject
                    .getBigIntegerAttributeValue( 290 ) );
            java.security.KeyFactory kf = java.security.KeyFactory.getInstance( "RSA" );
            // Builds a software RSA key from the token's modulus and exponent; the result is null
            // when either object is missing.
            pubkey = kf.generatePublic( origPubSpec );
        }
        return pubkey;
    }

    public X509Certificate getX509Cert( int keyUsage ) throws NoSuchProviderException, CertificateException {
        PKCS11Object po;
        X509Certificate cert = null;
        byte certBytes[];
        // CKA_CLASS, CKA_LABEL
        int at[] = { 0, 3 };
        // Class and label only, so the first certificate the token returns for this usage name is
        // used.
        Object av[] = { PKCS11Object.CERTIFICATE, getKeyName(keyUsage) };
        session.findObjectsInit( at, av );
        po = session.findObject();
        session.findObjectsFinal();
        if (po == null) {
            cert = null;
        } else {
            // 获取证书的byte[]
            certBytes = po.getByteArrayAttributeValue( 17 );
            // 获取证书
            CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
            ByteArrayInputStream bais = new ByteArrayInputStream( certBytes );
            // The CKA_VALUE bytes written by set509Cert are DER; a parse failure propagates as
            // CertificateException.
            cert = ( X509Certificate ) cf.generateCertificate( bais );
        }
        return cert;
    }

    public int set509Cert( int keyUsage, Certificate cert ) throws PKCS11Exception, CertificateEncodingException {
        
        // CKA_CLASS, CKA_CERTIFICATE_TYPE, CKA_TOKEN, CKA_LABEL, CKA_SUBJECT, CKA_ID, CKA_VALUE
        int certTypes_en[] = { 0, 128,
        		1, 3,
                257, 258, 17 };
        // Label, subject and ID come from the usage name, not from the certificate, so getX509Cert
        // and isObjectExist can find it by name; CKA_TOKEN true keeps it on the token.
        Object certObjects_en[] = { PKCS11Object.CERTIFICATE, PKCS11Object.X_509,
                PKCS11Object.TRUE,  getKeyName(keyUsage), getKeyName(keyUsage).getBytes(),
                getKeyName(keyUsage).getBytes(), cert.getEncoded() };
        // No existing certificate with the same label is checked for, so a second call adds
        // another object and lookups use whichever the token returns first.
        PKCS11Object po = session.createObject( certTypes_en, certObjects_en );
        if (po == null)
            return KeyApi.USBKEY_CREATE_OBJECT_ERROR;
        return 0;
    }

    /**
     * 向印章中写私钥
     * 
     * @param keyUsage
     * @param privateKey
     * @return int
     */
    public int setPrivateKey( int keyUsage, PrivateKey privateKey) {
        PKCS11Object pkcs11Object;
        // Throws ClassCastException unless the key carries the CRT components written below.
        RSAPrivateCrtKey rsaPrivCrtkey = ( RSAPrivateCrtKey ) privateKey;
        // CKA_CLASS, CKA_PRIVATE, CKA_KEY_TYPE, CKA_TOKEN, CKA_LABEL, CKA_SUBJECT, CKA_ID, CKA_SIGN,
        // CKA_DECRYPT, CKA_MODULUS, CKA_PUBLIC_EXPONENT, CKA_PRIVATE_EXPONENT, CKA_PRIME_1,
        // CKA_PRIME_2, CKA_EXPONENT_1, CKA_EXPONENT_2, CKA_COEFFICIENT
        int privateKeyAttr[] = { 0, 2,
        		256, 1,
                3, 257, 258, 264,
                261, 288, 290,
                291, 292, 293,
                294, 295, 296, };
        // Must stay index-aligned with privateKeyAttr; CKA_PRIVATE true means the object is only
        // reachable in a logged-in session.
        Object privateKeyValue[] = { PKCS11Object.PRIVATE_KEY, PKCS11Object.TRUE, 
        		PKCS11Object.RSA, PKCS11Object.TRUE, getKeyName(keyUsage),getKeyName(keyUsage).getBytes(),getKeyName(keyUsage).getBytes(), getSignatureAttr(keyUsage),
                getEncryptAttr(keyUsage), rsaPrivCrtkey.getModulus(), rsaPrivCrtkey.getPublicExponent(),
                rsaPrivCrtkey.getPrivateExponent(), rsaPrivCrtkey.getPrimeP(), rsaPrivCrtkey.getPrimeQ(),
                rsaPrivCrtkey.getPrimeExponentP(), rsaPrivCrtkey.getPrimeExponentQ(),
                rsaPrivCrtkey.getCrtCoefficient()};

        pkcs11Object =
                session.createObject( privateKeyAttr, privateKeyValue );
        if (pkcs11Object == null)
            return KeyApi.USBKEY_CREATE_OBJECT_ERROR;
        return 0;
    }

    /**
     * 向印章中写公钥
     * 
     * @param keyUsage
     * @param publicKey
     * @return int
     */
    public int setPublicKey( int keyUsage, PublicKey publicKey) {
        PKCS11Object pkcs11Object;
        // Throws ClassCastException for a non-RSA public key.
        RSAPublicKey rsaKey = ( RSAPublicKey ) publicKey;
        // CKA_CLASS, CKA_TOKEN, CKA_LABEL, CKA_SUBJECT, CKA_ID, CKA_KEY_TYPE, CKA_VERIFY,
        // CKA_ENCRYPT, CKA_MODULUS, CKA_PUBLIC_EXPONENT
        int atrTypes_en[] = { 0, 1,
        		3, 257,
        		258, 256, 266,
                260, 288, 290 };

        // Must stay index-aligned with atrTypes_en; verify and encrypt flags follow the same usage
        // rules as generateKeyPair.
        Object atrObjects_en[] = { PKCS11Object.PUBLIC_KEY, PKCS11Object.TRUE,  getKeyName(keyUsage),getKeyName(keyUsage).getBytes(),getKeyName(keyUsage).getBytes(),PKCS11Object.RSA,
                getSignatureAttr(keyUsage), 
                getEncryptAttr(keyUsage), rsaKey.getModulus(), rsaKey.getPublicExponent() }; 
        pkcs11Object = session.createObject( atrTypes_en, atrObjects_en );
        if (pkcs11Object == null)
            return KeyApi.USBKEY_CREATE_OBJECT_ERROR;
        return 0;
    }

    /**
     * 摘要
     * 
     * @param src
     * @param mech
     * @param mechParam
     * @return
     */
    public byte[] digest( String src, int mech, Object mechParam ) {
        byte[] input, output;
        int inputLen, outputLen;
        // Uses the platform default charset, so the same text can digest differently on another
        // platform.
        input = src.getBytes();
        inputLen = input.length;
        // Buffer size follows the mechanism: 16 bytes for MD5, 20 for SHA-1, and a zero-length
        // buffer for any other mechanism.
        switch (mech) {
        case 528: // CKM_MD5
            outputLen = 16;
            break;
        case 544: // CKM_SHA_1
            outputLen = 20;
            break;
        default:
            outputLen = 0;
            break;
        }
        output = new byte[outputLen];
        // Single-part digest: init, then one digest call over the whole input.
        session.digestInit( mech, mechParam );
        session.digest( input, 0, inputLen, output, 0 );
        return output;
    }

    /**
     * 签名
     * 
     * @param plain
     * @param keyUsage
     * @return byte[]
     * @throws NoSuchProviderException ,CertificateException
     *             ,NoSuchAlgorithmException ,InvalidKeySpecException
     */

    public byte[] sign( byte[] plain, int keyUsage) throws NoSuchProviderException, CertificateException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        int plainLen = plain.length;
        // The private key is looked up by the usage label; signing runs on the token, with SHA-1
        // hashing inside the mechanism.
        PKCS11Object key = getPrivateKeyObject(keyUsage);
        // CKM_SHA1_RSA_PKCS
        session.signInit( KeyApi.SHA1withRSA, null, key );
        // 签名与模长 (CKA_MODULUS) 等长
        byte[] output = new byte[(key.getBigIntegerAttributeValue( 288 ).bitLength() + 7) / 8];
        // The buffer above rounds modulus bits up to bytes: a 1024-bit modulus gives (1024 + 7) /
        // 8 = 128 bytes, and a 1023-bit one also gives 128.
        session.sign( plain, 0, plainLen, output, 0 );
        return output;
    }

    /**
     * 验证签名
     * 
     * @param plain
     * @param signedData
     * @return boolean
     * @throws NoSuchProviderException ,CertificateException
     *             ,NoSuchAlgorithmException ,InvalidKeySpecException
     */
    public boolean verify( byte[] plain, byte[] signedData)
            throws NoSuchProviderException, CertificateException, NoSuchAlgorithmException, InvalidKeySpecException {
        int plainLen = plain.length;
        boolean isSuccess;
        
        // CKM_SHA1_RSA_PKCS with the signing key's public key
        session.verifyInit( KeyApi.SHA1withRSA, null, getPublicKeyObject(KeyApi.KEYUSAGE_SIGNATURE) );
        // The public key always comes from the signature-usage pair, whatever key signed the data;
        // the library's boolean result is returned as is.
        isSuccess = session.verify( plain, 0, plainLen, signedData, 0, signedData.length );

        return isSuccess;
    }

    public String symmetryEncrtypt( PKCS11Object key, int sym_alg,String plain) throws Exception {

        // Default-charset bytes, matched by new String in symmetryDecrypt.
        byte[] source = plain.getBytes();
        int sourceLen = source.length;
        // Leaves 8 bytes beyond the input for padding: a 13-byte input gets a 21-byte buffer, and
        // encrypt returns the real length.
        byte[] ciper = new byte[sourceLen + 8];
        // symmetryDecrypt builds an identical 8-byte parameter, so both calls pass matching
        // mechanism parameters.
        byte[] param = new byte[8];
        session.encryptInit( sym_alg, param, key );
        int secretLen = session.encrypt( source, 0, sourceLen, ciper, 0 );
        // Only the secretLen bytes that encrypt reported are kept.
        byte[] output = new byte[secretLen];
        for (int i = 0; i < secretLen; i++) {
            output[i] = ciper[i];
        }
        BASE64Encoder b64en = new BASE64Encoder();
        // Returns Base64 text, the form symmetryDecrypt decodes.
        return b64en.encode( output );
    }

    /**
     * 使用对称算法解密
     * 
     * @param key
     * @param sym_alg
     * @param ciper
     * @return String
     * @throws Exception
     */
    public String symmetryDecrypt( PKCS11Object key, int sym_alg, String ciper) throws Exception {
        BASE64Decoder b64de = new BASE64Decoder();
        // Expects Base64 text as produced by symmetryEncrypt.
        byte[] source = b64de.decodeBuffer( ciper );
        int secretLen = source.length;
        // Buffer twice the ciphertext length, e.g. 16 bytes gives 32; decrypt's returned length
        // trims it.
        byte[] plain = new byte[secretLen * 2];
        byte[] param = new byte[8];
        session.decryptInit( sym_alg, param, key );
        int plainLen = session.decrypt( source, 0, secretLen, plain, 0 );
        byte[] text = new byte[plainLen];
        for (int i = 0; i < plainLen; i++) {
            text[i] = plain[i];
        }
        // Default charset, the inverse of getBytes in symmetryEncrypt.
        return new String( text );
    }

    /**
     * 加密 公钥加密
     * 
     * 
     * @throws NoSuchProviderException ,CertificateException
     *             ,NoSuchAlgorithmException ,InvalidKeySpecException
     */
    public byte[] encrypt( byte[] input )
            throws NoSuchProviderException, CertificateException, NoSuchAlgorithmException, InvalidKeySpecException {

        int inputLen = input.length;
        // Always the normal-usage public key, found through its private key's modulus; null when
        // that pair is missing.
        PKCS11Object key = getPublicKeyObject(KeyApi.KEYUSAGE_NORMAL);
        // CKM_RSA_PKCS
        session.encryptInit( KeyApi.RSA_PKCS, null, key );
        // 密文与模长 (CKA_MODULUS) 等长
        byte[] output = new byte[(key.getBigIntegerAttributeValue( 288 ).bitLength() + 7) / 8];
        // Ciphertext length equals the modulus length, e.g. 128 bytes for a 1024-bit key.
        session.encrypt( input, 0, inputLen, output, 0 );
        return output;
    }

    /**
     * 解密
     * 
     * @param input
     * @param keyUsage
     * @return byte[]
     * @throws NoSuchProviderException ,CertificateException
     *             ,NoSuchAlgorithmException ,InvalidKeySpecException
     */

    public byte[] decrypt( byte[] input, int keyUsage)
            throws NoSuchProviderException, CertificateException, NoSuchAlgorithmException, InvalidKeySpecException {
        int inputLen = input.length;
        // 明文不长于密文
        byte[] output = new byte[inputLen];
        // CKM_RSA_PKCS
        session.decryptInit( KeyApi.RSA_PKCS, null, getPrivateKeyObject(keyUsage) );
        // The buffer equals the input length because PKCS#1 RSA plaintext is never longer than the
        // ciphertext; outputLen gives the real size to copy.
        int outputLen = session.decrypt( input, 0, inputLen, output, 0 );
        byte[] plain = new byte[outputLen];

        for (int i = 0; i < outputLen; i++) {
            plain[i] = output[i];
        }
        return plain;
    }

    /**
     * 判断证书 或密钥对是否存在
     * 
     * @param keyUsage
     * @param objectType
     * @return
     */
    public boolean isObjectExist( int keyUsage, Integer objectType) {
        PKCS11Object po;
        boolean isExist = false;
        // CKA_CLASS, CKA_LABEL
        int at[] = { 0, 3 };
        // objectType is a CKA_CLASS value such as PKCS11Object.CERTIFICATE or PRIVATE_KEY, matched
        // together with the usage label.
        Object av[] = { objectType, getKeyName(keyUsage) };
        session.findObjectsInit( at, av );
        po = session.findObject();
        if (po != null) {
            isExist = true;
        }
        // Closed after the check so the next search on this session can start.
        session.findObjectsFinal();
        return isExist;
    }

    /**
     * 删除证书 或密钥对
     * 
     * @param keyUsage
     * @param type
     */
    public void removeObject( int keyUsage, Integer type) {
        PKCS11Object po;
        // CKA_CLASS, CKA_LABEL
        int at[] = { 0, 3 };
        Object av[] = { type, getKeyName(keyUsage) };
        session.findObjectsInit( at, av );
        po = session.findObject();
        if (po != null) {
            // Destroys only the first match; another object with the same class and label stays.
            po.destroy();
        }
        session.findObjectsFinal();
    }

    /**
     * 判断印章是否为空
     */

    public boolean isEmpty()  {
        // 判断密钥是否存在
        boolean bFlag = true;
        // Keys are checked first, and the certificate search runs only when none exists; the
        // result is true only when no public key, private key or certificate of any label is
        // found.
        if (isKeyPairExist()) {
            bFlag = false;
        } else {
            // 判断是否存在非空证书
            if (isCertExist()) {
                bFlag = false;
            }
        }
        return bFlag;
    }

    /**
     * 删除印章中的所有密钥和证书
     * 
     */

    public void removeObject()   {
        // 删除证书
        removeCert();
        // 删除密钥
        removeKeyPair();
    }

    /**
     * 获取公钥对象
     * 
     * @param keyUsage
     * @return
     * @throws NoSuchProviderException ,CertificateException
     *             ,NoSuchAlgorithmException ,InvalidKeySpecException
     */

    private PKCS11Object getPublicKeyObject( int keyUsage)
            throws NoSuchProviderException, CertificateException, NoSuchAlgorithmException, InvalidKeySpecException {

        PKCS11Object po;
        // CKA_CLASS, CKA_LABEL
        int atrTypes_one[] = { 0, 3 };
        // 获取私钥
        Object atrObjects_one[] = { PKCS11Object.PRIVATE_KEY, getKeyName(keyUsage) };
        // Same two-step lookup as getPublicKey, but returning the token object for token-side
        // operations.
        session.findObjectsInit( atrTypes_one, atrObjects_one );
        po = session.findObject();
        session.findObjectsFinal();
        if (po == null) {
            // No private key with this label means no public key can be located.
            return null;
        }
        // CKA_CLASS, CKA_MODULUS
        int atrTypes_two[] = { 0, 288 };
        // 获取公钥
        Object atrObjects_two[] = { PKCS11Object.PUBLIC_KEY,
        		po.getBigIntegerAttributeValue( 288 ) };
        session.findObjectsInit( atrTypes_two, atrObjects_two );
        PKCS11Object publicKeyObject = session.findObject();
        session.findObjectsFinal();
        // Null when no public key has the private key's modulus.
        return publicKeyObject;
    }

    /**
     * 获取私钥对象
     * 
     * @param keyUsage
     * @return
     * @throws NoSuchProviderException ,CertificateException
     *             ,NoSuchAlgorithmException ,InvalidKeySpecException
     */

    private PKCS11Object getPrivateKeyObject( int keyUsage)
            throws NoSuchProviderException, CertificateException, NoSuchAlgorithmException, InvalidKeySpecException {

        PKCS11Object po;
        // CKA_CLASS, CKA_LABEL
        int at[] = { 0, 3 };
        Object av[] = { PKCS11Object.PRIVATE_KEY, getKeyName(keyUsage) };
        session.findObjectsInit( at, av );
        po = session.findObject();
        session.findObjectsFinal();
        // First private key with the usage label, or null when none exists.
        return po;
    }

    /**
     * 判断印章中是否存在公钥或私钥
     * 
     * @return boolean
     */

    private boolean isKeyPairExist() {
        PKCS11Object pubpo, pripo;
        boolean isExist = false;
        // 查公钥
        int pubat[] = new int[1];
        // new int[1] holds 0, CKA_CLASS per the code's comments, so the template matches any
        // public key of any label.
        Object pubav[] = { PKCS11Object.PUBLIC_KEY };
        session.findObjectsInit( pubat, pubav );
        pubpo = session.findObject();
        if (pubpo != null) {
            isExist = true;
        }
        session.findObjectsFinal();
        if (isExist) {
            return true;
        }
        // 查私钥
        int priat[] = new int[1];
        // Same class-only template for private keys, reached only when no public key was found.
        Object priav[] = { PKCS11Object.PRIVATE_KEY };
        session.findObjectsInit( priat, priav );
        pripo = session.findObject();
        if (pripo != null) {
            isExist = true;
        }
        session.findObjectsFinal();

        if (isExist) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断印章中是否存在非空证书
     * 
     * @return boolean
     */

    private boolean isCertExist() {
        // 是否存在证书
        boolean isCertExist = false;
        PKCS11Object po;
        int certat[] = new int[1];
        // Class-only template: any certificate counts, whatever its label.
        Object certav[] = { PKCS11Object.CERTIFICATE };
        session.findObjectsInit( certat, certav );
        po = session.findObject();
        if (po != null) {
            isCertExist = true;
        }
        session.findObjectsFinal();
        return isCertExist;
    }

    /**
     * 移除密钥对
     * 
     */

    private void removeKeyPair() {
        PKCS11Object pripo;
        PKCS11Object pubpo;
        // 删除私钥
        int priat[] = new int[1];
        // Destroys at most the first private key found, and the block below at most one public
        // key, so one call can leave further pairs.
        Object priav[] = { PKCS11Object.PRIVATE_KEY };
        session.findObjectsInit( priat, priav );
        pripo = session.findObject();
        if (pripo != null) {
            pripo.destroy();
        }
        session.findObjectsFinal();
        // 删除公钥
        int pubat[] = new int[1];
        Object pubav[] = { PKCS11Object.PUBLIC_KEY };
        session.findObjectsInit( pubat, pubav );
        pubpo = session.findObject();
        if (pubpo != null) {
            pubpo.destroy();
        }
        session.findObjectsFinal();
    }

    /**
     * 移除非空证书
     * 
     */

    private void removeCert() {
        PKCS11Object certpo;
        int certat[] = new int[1];
        // Destroys at most one certificate per call.
        Object certav[] = { PKCS11Object.CERTIFICATE };
        session.findObjectsInit( certat, certav );
        certpo = session.findObject();
        if (certpo != null) {
            certpo.destroy();
        }
        session.findObjectsFinal();
    }
    
    /**
     * Builds the CKA_LABEL text, and via getBytes the subject and ID, e.g. name "SEAL" with
     * signature usage gives "SEAL_SI"; an unknown usage gives the bare name.
     */
    private String getKeyName(int keyUsage){
    	if(keyUsage == KeyApi.KEYUSAGE_SIGNATURE){
    		return name+"_SI";
    	}else if(keyUsage == KeyApi.KEYUSAGE_ENCRYPT){
    		return name+"_EN";
    	}else if(keyUsage == KeyApi.KEYUSAGE_STORAGE){
    		return name+"_ST";
    	}else if(keyUsage == KeyApi.KEYUSAGE_NORMAL){
    		return name+"_NM";
    	}else{
    		return name;
    	}
    }
    
    /**
     * False only for signature keys, so they cannot encrypt or decrypt; every other usage gets
     * true.
     */
    private Boolean getEncryptAttr(int keyUsage){
    	if(keyUsage == KeyApi.KEYUSAGE_SIGNATURE){
    		return PKCS11Object.FALSE;
    	}else{
    		return PKCS11Object.TRUE;
    	}
    }
    
    /**
     * False only for encryption keys, so they cannot sign or verify; every other usage gets true.
     */
    private Boolean getSignatureAttr(int keyUsage){
    	if(keyUsage == KeyApi.KEYUSAGE_ENCRYPT){
    		return PKCS11Object.FALSE;
    	}else{
    		return PKCS11Object.TRUE;
    	}
    }
    
    /**
     * 查找印章的所有密钥容器
     * @return List 返回密钥的label列表
     */
    public List getLabelOfUsedKeyContainer(){
    	// Any failure is printed and turned into a null result instead of an exception.
    	try{
    		PKCS11Object po;
    		List label = new Vector();
            int at[] = new int[1];
            // Class-only template over all private keys; labels are added in the order found,
            // duplicates included.
            Object av[] = {PKCS11Object.PRIVATE_KEY};
            session.findObjectsInit( at, av );
            po = session.findObject();
            while(po != null){
	            // Attribute 3 is CKA_LABEL per the code's comments, read as a String.
	            String strLabel=(String)po.getAttributeValue(3);
	            label.add(strLabel);
	            po = session.findObject();
            }
            session.findObjectsFinal();
           
            return label;
        }catch(Exception ex){
        	ex.printStackTrace();
      
        	return null;
        } 
    }
    
    /**
     * 返回所有的证书, 包括一些错误的证书;
     * @return Map
     * @throws Exception
     */
    public Map getAllCertsInKey() throws Exception {
    	// Keyed by label, so a certificate without a label is stored under the null key.
    	Map certMap = new HashMap(); 
        String tmpLabel = null;
        X509Certificate tmpCert = null;
        byte certBytes[];
        PKCS11Object po;
       
        int at[] = new int[1];
        Object av[] = { PKCS11Object.CERTIFICATE };
        session.findObjectsInit( at, av );
        po = session.findObject();
        while (po != null) {
        	// 获取证书所属密钥容器的标签
        	tmpLabel = (String) po.getAttributeValue( 3 );
           
            // 获取证书的byte[]
            certBytes = po.getByteArrayAttributeValue( 17 );
            // 获取证书
            CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
            ByteArrayInputStream bais = new ByteArrayInputStream( certBytes );
            tmpCert = ( X509Certificate ) cf.generateCertificate( bais );
            // The next object is fetched before storing the current pair; the loop ends when
            // findObject returns null.
            po = session.findObject();
           
            // A later certificate with the same label replaces an earlier one, so each label keeps
            // only its last certificate.
            certMap.put( tmpLabel, tmpCert );
        }
        session.findObjectsFinal();
       
        return certMap;
    }
    
    /**
     * 重置证书
     * @param keyUsage 密钥类别(加密密钥，签名密钥)
     * @param cert
     * @return int
     */
    
    public int resetCertificate(int keyUsage, Certificate cert) throws PKCS11Exception, CertificateEncodingException{   	
    	PKCS11Object po;
    	// CKA_CLASS, CKA_CERTIFICATE_TYPE, CKA_TOKEN, CKA_LABEL
    	int at[] = { 0, 128,
        		1, 3
                };
        // Matches class, X.509 type, token flag and usage label, stricter than getX509Cert's class
        // and label only.
        Object av[] = { PKCS11Object.CERTIFICATE, PKCS11Object.X_509,
                PKCS11Object.TRUE,  getKeyName(keyUsage)};
        session.findObjectsInit( at, av );
        po = session.findObject();
        if(po != null){
        	// The search is closed on both paths so none stays active on the session after return.
        	session.findObjectsFinal();
        	// Only CKA_VALUE is replaced; label, subject and ID stay as set509Cert wrote them.
        	po.setAttributeValue( 17, cert.getEncoded() );
        	return 0; //修改证书值成功
        }
        session.findObjectsFinal();
        // 7 is returned when no matching certificate exists, and 0 on success.
        return 7;
        
    }
}
