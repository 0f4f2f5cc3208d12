/*
 * Wraps a native PKCS#11 library to store, look up and delete RSA keys and X.509 certificates on a
 * token. A caller first runs checkSealInserted, which fills the slot array that openSession and
 * closeSession index. It then sets a base name with setKeyName, and only then uses the object
 * methods, which all search and create through the one shared session field. Objects are found by
 * their class plus a label built from the base name and a usage suffix, so the private key, public
 * key and certificate of one usage share a label. Each search is bracketed by findObjectsInit and
 * findObjectsFinal.
 */
package com.cn.pelvera.pki.tools.p11;

import com.cn.pelvera.pki.key.KeyApi;
import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;
import com.ibm.pkcs11.PKCS11Slot;
import com.ibm.pkcs11.nat.NativePKCS11;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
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
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 设备层接口封装，工具类
 */
public class PKCS11Ext {
	/**
	 * 加密卡驱动接口
	 */
	private NativePKCS11 pkcs;
	/**
	 * 当前可用卡插槽
	 */
	private PKCS11Slot[] slot;
	/**
	 * 当前PKCS11会话
	 */
	private PKCS11Session session = null;
	/**
	 * 插槽数量
	 */
	private int slotCount = 0;
	/**
	 * key容器名称
	 */
	private String keyName;
	/**
	 * PKCS11扩展接口类构造函数
	 * @param lib 加密卡驱动路径
	 */
	public PKCS11Ext(String lib) {
		super();
		this.pkcs = new NativePKCS11(lib);
	}

	public static void main(String[] args){
		new PKCS11Ext("");
	}
	/**
	 * 检测印章是否已经插入
	 * @return 返回可用插槽标识和标签
	 * @throws PKCS11Exception
	 */
	public String[] checkSealInserted() throws PKCS11Exception {
		// Replaces the slot array used by openSession and closeSession, so label i belongs to slot
		// i and i is the index those methods expect.
		this.slot = this.pkcs.getSlotList(true);
		this.slotCount = this.slot.length;
		String[] label = new String[this.slotCount];
		for (int i = 0; i < this.slotCount; i++)
			label[i] = this.slot[i].getTokenInfo().label();
		
		return label;
	}

	/**
	 * 打开设备会话
	 * @param num 插槽
	 * @param ps 密码
	 * @return 操作成功或失败
	 * @throws PKCS11Exception
	 */
	public boolean openSession(int num, String ps)
			throws PKCS11Exception {
		// Cleared first, so a failed open leaves no earlier session referenced. If login throws,
		// the opened session is closed again.
		this.session = null;
		// num must index the array filled by checkSealInserted; calling this before that, or after
		// closeSession has nulled the entry, fails on the array access.
		this.session = this.slot[num].openSession(6, null, null);
		try {
			this.session.login(false, ps);
		} catch (PKCS11Exception e) {
			this.session.close();
			this.session = null;
			throw e;
		}
		// Returns true on every path that does not throw, so a failed open or login shows up only
		// as the exception.
		return true;
	}

	/**
	 * 关闭设备会话
	 * @param num 插槽
	 */
	public void closeSession(int num) {
		// Does nothing when no session is open, so a second call is harmless. The slot entry is
		// nulled at the end, so the same num needs checkSealInserted again before reopening.
		if (this.session != null) {
			this.session.logout();
			this.session.close();
			this.session = null;
			this.slot[num].closeAllSessions();
			this.slot[num] = null;
		}
	}

	/**
	 * 卸载驱动库
	 */
	public void unloadLib() {
		// Does not touch the session or slot fields.
		this.pkcs.libFinalize();
	}

	/**
	 * 设置KEY标签名
	 * @param vName 标签名
	 */
	public void setKeyName(String vName) {
		// Base of every object label; getKeyName appends the usage suffix to it, and a base left
		// unset turns into the text "null" in labels.
		this.keyName = vName;
	}

	/**
	 * 
	 * 判断密钥对是否存在
	 * @param keyUsage 密钥使用类型
	 * @return 密钥对是否存在
	 */
	public boolean isObjectExist(int keyUsage) {
		// Counts the usage as present when a public key with its label exists, otherwise when a
		// certificate with that label does; a private key alone is not checked.
		boolean isExist = false;

//		 指定查询参数
		int[] searchTypes = { 0, 3 };
		// Types and values pair by position: the first pair matches the object class, the second
		// the label from getKeyName.
		Object[] searchValues = { PKCS11Object.PUBLIC_KEY,
				getKeyName(keyUsage) };

		// 查找
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			isExist = true;
		}
		this.session.findObjectsFinal();
		
		if(isExist) return isExist;
		else return isCertExist(keyUsage);
	}
	/**
	 * 判断证书是否已存在
	 * @param keyUsage 密钥使用类型
	 * @return 证书是否已存在
	 */
	private boolean isCertExist(int keyUsage){
    	boolean isExist = false;
    	
//		 指定查询参数
		int[] searchTypes = { 0, 3 };
		Object[] searchValues = { PKCS11Object.CERTIFICATE, getKeyName(keyUsage)};

		// 查找
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			isExist = true;
		}
		this.session.findObjectsFinal();
		return isExist;
	}

	/**
	 * 删除密钥及同key容器证书计数据
	 * @param keyUsage 密钥使用类型
	 */
	public void removeObject(int keyUsage) {
		// 指定查询参数
		int[] privateSearchTypes = { 0, 3 };
		// Each search calls findObject once, so at most one private key, one public key and one
		// certificate with the label are destroyed; further objects with the same label remain.
		Object[] privateSearchValues = { PKCS11Object.PRIVATE_KEY,
				getKeyName(keyUsage) };
		this.session.findObjectsInit(privateSearchTypes, privateSearchValues);
		PKCS11Object privateObj = this.session.findObject();
		if (privateObj != null) {
			privateObj.destroy();
		}
		this.session.findObjectsFinal();
		
		// 指定查询参数
		int[] searchTypes = { 0, 3 };
		Object[] searchValues = { PKCS11Object.PUBLIC_KEY,
				getKeyName(keyUsage) };

		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			obj.destroy();
		}

		this.session.findObjectsFinal();

		removeCertObject(keyUsage);
	}

	private void removeCertObject(int keyUsage) {
		// 指定查询参数
		int[] searchTypes = { 0, 3 };
		Object[] searchValues = { PKCS11Object.CERTIFICATE,
				getKeyName(keyUsage) };

		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			obj.destroy();
		}

		this.session.findObjectsFinal();
	}
	/**
	 * 写入设备RSA私钥
	 * @param keyUsage 密钥使用类型
	 * @param privateKey 私钥信息
	 * @return 系统错误代码
	 */
	public int setPrivateKey(int keyUsage, PrivateKey privateKey) {
		// The cast throws ClassCastException for any key that is not an RSA CRT private key.
		RSAPrivateCrtKey rsaPrivCrtkey = (RSAPrivateCrtKey) privateKey;
		
		// Types and values pair by position. The label goes in once as a string and once as bytes,
		// the usage flags come from getSignatureAttr and getEncryptAttr, and the last eight
		// entries hold modulus through CRT coefficient under the numbers getPrivateKey reads back.
		// Example: the signature usage writes TRUE then FALSE for the two flags.
		int[] privateKeyAttr = { 0, 2,
				256, 1,
				3, 258,
				264, 261,
				288, 290,
				291, 292,
				293, 294,
				295, 296 };

		Object[] privateKeyValue = { PKCS11Object.PRIVATE_KEY,
				PKCS11Object.TRUE, PKCS11Object.RSA, PKCS11Object.TRUE,
				getKeyName(keyUsage), getKeyName(keyUsage).getBytes(),
				getSignatureAttr(keyUsage), getEncryptAttr(keyUsage),
				rsaPrivCrtkey.getModulus(), rsaPrivCrtkey.getPublicExponent(),
				rsaPrivCrtkey.getPrivateExponent(), rsaPrivCrtkey.getPrimeP(),
				rsaPrivCrtkey.getPrimeQ(), rsaPrivCrtkey.getPrimeExponentP(),
				rsaPrivCrtkey.getPrimeExponentQ(),
				rsaPrivCrtkey.getCrtCoefficient() };
		// 写入
		PKCS11Object pkcs11Object = this.session.createObject(privateKeyAttr,
				privateKeyValue);

		if (pkcs11Object == null) {
			// The device gave back no object; 0 means written.
			return KeyApi.USBKEY_CREATE_OBJECT_ERROR;
		}
		return 0;
	}
	/**
	 * 获取设备RSA私钥
	 * @param keyUsage 密钥使用类型
	 * @param alg 密钥算法
	 * @return 返回证书私钥
	 * @throws PKCS11Exception
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public PrivateKey getPrivateKey(int keyUsage, String alg)
			throws PKCS11Exception, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException {
		PrivateKey pk;

		// 指定查询参数
		int[] searchTypes = { 0, 3 };
		Object[] searchValues = { PKCS11Object.PRIVATE_KEY,
				getKeyName(keyUsage) };
		// The search is finalized before any attribute is read, so only the first match is used.
		// No match returns null rather than throwing.
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		this.session.findObjectsFinal();
		if (obj == null) {
			pk = null;
		}else{
			RSAPrivateCrtKeySpec pkSpec = new RSAPrivateCrtKeySpec(
					obj.getBigIntegerAttributeValue(288),
					obj.getBigIntegerAttributeValue(290),
					obj.getBigIntegerAttributeValue(291),
					obj.getBigIntegerAttributeValue(292),
					obj.getBigIntegerAttributeValue(293),
					obj.getBigIntegerAttributeValue(294),
					obj.getBigIntegerAttributeValue(295),
					obj.getBigIntegerAttributeValue(296));
	
			// alg must name a KeyFactory algorithm that accepts an RSA CRT spec, such as "RSA";
			// otherwise NoSuchAlgorithmException or InvalidKeySpecException is thrown.
			KeyFactory kf = KeyFactory.getInstance(alg);
			pk = kf.generatePrivate(pkSpec);
		}

		return pk;
	}
	/**
	 * 写入设备X509证书
	 * @param keyUsage 密钥使用类型
	 * @param cert 证书信息
	 * @return 系统错误代码
	 * @throws PKCS11Exception
	 * @throws CertificateEncodingException
	 */
	public int set509Cert(int keyUsage, Certificate cert)
			throws PKCS11Exception, CertificateEncodingException {
		// Stores the usage label as the string label and twice more as bytes, plus the DER
		// encoding from getEncoded under 17, which getX509Cert, getAllCertsInKey and
		// resetCertificate use. No existing certificate is searched first; resetCertificate
		// changes the encoding of one already stored.
		int[] searchTypes = { 

				0, 128, 
				1, 3,
				257, 258,
				17 };
		Object[] searchValues = { 
				PKCS11Object.CERTIFICATE,
				PKCS11Object.X_509, 
				PKCS11Object.TRUE, 
				getKeyName(keyUsage),
				getKeyName(keyUsage).getBytes(),
				getKeyName(keyUsage).getBytes(), cert.getEncoded() };

		PKCS11Object obj = this.session.createObject(searchTypes, searchValues);
		if (obj == null) {
			return KeyApi.USBKEY_CREATE_OBJECT_ERROR;
		}
		return 0;
	}
	/**
	 * 获取设备X509证书
	 * @param keyUsage 密钥使用类型
	 * @return 返回X509类型证书
	 * @throws NoSuchProviderException
	 * @throws CertificateException
	 */
	public X509Certificate getX509Cert(int keyUsage)
			throws NoSuchProviderException, CertificateException {
		X509Certificate cert;
		// 指定查询参数
		int[] searchTypes = { 0, 3 };
		Object[] searchValues = { PKCS11Object.CERTIFICATE,
				getKeyName(keyUsage) };

		// Only the first certificate with the label is parsed, and the search is finalized after
		// parsing.
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj == null) {
			cert = null;
		}else{
			byte[] tb = obj.getByteArrayAttributeValue(17);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(tb);
			cert = (X509Certificate) cf.generateCertificate(bais);
		}
		this.session.findObjectsFinal();
		return cert;
	}
	
	/**
	 * 写入设备RSA公钥
	 * @param keyUsage 密钥使用类型
	 * @param publicKey 公钥信息
	 * @return 系统错误代码
	 */
	public int setPublicKey(int keyUsage, PublicKey publicKey){
		// The cast throws ClassCastException for any key that is not an RSA public key.
		RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
		
		// Exponent and modulus go under the same numbers (290, 288) that setPrivateKey uses, so
		// both key objects describe one modulus.
		int[] searchTypes = {
				0, 256,
				1, 3,
				257, 258,
				290, 288
		};

		Object[] searchValues = {

				PKCS11Object.PUBLIC_KEY, 
				PKCS11Object.RSA, 
				PKCS11Object.TRUE, 
				getKeyName(keyUsage),
				getKeyName(keyUsage).getBytes(),
				getKeyName(keyUsage).getBytes(), 
				rsaKey.getPublicExponent(),
				rsaKey.getModulus()
		};
		
		PKCS11Object pkcs11Object = this.session.createObject(searchTypes,searchValues);
		
		if(pkcs11Object == null){
			return KeyApi.USBKEY_CREATE_OBJECT_ERROR;
		}
		return 0;
	}
	
	/**
	 * 获取设备RSA公钥
	 * @param keyUsage 密钥类型
	 * @param alg 密钥算法
	 * @return 返回公钥
	 * @throws NoSuchProviderException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public PublicKey getPublicKey(int keyUsage, String alg)
			throws NoSuchProviderException, CertificateException,
			NoSuchAlgorithmException, InvalidKeySpecException {
		// Reads modulus and exponent from the private key object, so a result comes back even when
		// setPublicKey was never called. It is null whenever no private key has the label, even if
		// a public key does.
		PublicKey pubkey = null;
		// 指定查询参数（从私钥对象中读取模数和公钥指数）
		int[] searchTypes = { 0, 3 };
		Object[] searchValues = { PKCS11Object.PRIVATE_KEY,
				getKeyName(keyUsage) };
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj == null) {
			pubkey = null;
		}else{
			// RSAPublicKeySpec takes modulus first and exponent second, hence 288 before 290.
			RSAPublicKeySpec keySpec=new RSAPublicKeySpec(
					obj.getBigIntegerAttributeValue(288),
					obj.getBigIntegerAttributeValue(290));
	
			KeyFactory kf = KeyFactory.getInstance(alg);
			pubkey = kf.generatePublic(keySpec);
		}
		
		this.session.findObjectsFinal();

		return pubkey;
	}
	

	/**
	 * Example: base "A" with the signature usage gives "A_SI"; a usage equal to none of the four
	 * constants gets the bare base name.
	 */
	private String getKeyName(int keyUsage){
		if(keyUsage == KeyApi.KEYUSAGE_ENCRYPT)
			return this.keyName + "_EN";
		else if(keyUsage == KeyApi.KEYUSAGE_SIGNATURE)
			return this.keyName + "_SI";
		else if(keyUsage == KeyApi.KEYUSAGE_STORAGE)
			return this.keyName + "_ST";
		else if(keyUsage == KeyApi.KEYUSAGE_NORMAL)
			return this.keyName + "_NM";
		else
			return this.keyName;
	}
	
	/**
	 * Only the signature usage turns this flag off; every other value, unknown ones included,
	 * gives TRUE, so normal and storage keys get both flags.
	 */
	protected Boolean getEncryptAttr(int keyUsage) {
		if (keyUsage == KeyApi.KEYUSAGE_SIGNATURE) {
			return PKCS11Object.FALSE;
		}
		return PKCS11Object.TRUE;
	}
	
	/**
	 * Mirror of getEncryptAttr: only the encrypt usage gives FALSE.
	 */
	protected Boolean getSignatureAttr(int keyUsage) {
		if (keyUsage == KeyApi.KEYUSAGE_ENCRYPT) {
			return PKCS11Object.FALSE;
		}
		return PKCS11Object.TRUE;
	}

	

	/**
	 * Checks the whole token, not one label: any public key makes it non-empty, otherwise the
	 * certificate search decides. Private keys are not consulted.
	 */
	public boolean isEmpty(){
		boolean isEmpty = true;
		int[] searchTypes = { 0 };
		Object[] searchValues = { PKCS11Object.PUBLIC_KEY };
		
		// 查找
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			isEmpty = false;
		}
		this.session.findObjectsFinal();
		
		if(!isEmpty) return isEmpty;
		else return isCertEmpty();
	}
	
	private boolean isCertEmpty(){
		boolean isEmpty = true;
		int[] searchTypes = { 0 };
		Object[] searchValues = { PKCS11Object.CERTIFICATE };
		
		// 查找
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			isEmpty = false;
		}
		this.session.findObjectsFinal();
		return isEmpty;
	}
	/**
	 * Ignores labels and destroys the first public key, first private key and first certificate
	 * found, so one call removes at most one object of each class.
	 */
	public void removeObject(){
		// 指定查询参数
		int[] searchTypes = { 0 };
		Object[] searchValues = { PKCS11Object.PUBLIC_KEY };
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			obj.destroy();
		}
		this.session.findObjectsFinal();

		// 指定查询参数
		int[] privateSearchTypes = { 0 };
		Object[] privateSearchValues = { PKCS11Object.PRIVATE_KEY };
		this.session.findObjectsInit(privateSearchTypes, privateSearchValues);
		PKCS11Object privateObj = this.session.findObject();
		if (privateObj != null) {
			privateObj.destroy();
		}
		this.session.findObjectsFinal();
		removeCertObject();
		
	}

	private void removeCertObject() {
		int[] searchTypes = { 0 };
		Object[] searchValues = { PKCS11Object.CERTIFICATE };

		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		if (obj != null) {
			obj.destroy();
		}

		this.session.findObjectsFinal();
	}

	
	/**
	 * Collects the label of every private key by calling findObject until it returns null; the
	 * labels carry their usage suffixes. Any exception is printed and yields null, which differs
	 * from an empty list meaning no private keys.
	 */
	public List getLabelOfUsedKeyContainer() {
		List label = new Vector();
		try {
			// 指定查询参数
			int[] searchTypes = { 0 };
			Object[] searchValues = { PKCS11Object.PRIVATE_KEY };
			this.session.findObjectsInit(searchTypes, searchValues);
			PKCS11Object obj = this.session.findObject();
			while (obj != null) {
				String strLabel = (String) obj.getAttributeValue(3);
				label.add(strLabel);
				obj = this.session.findObject();
			}
			this.session.findObjectsFinal();
			return label;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Maps each certificate's label to its parsed certificate; when two certificates share a
	 * label, the later one found replaces the earlier in the map.
	 */
	public Map getAllCertsInKey() throws Exception
	{
		Map certMap = new HashMap();
		int[] searchTypes = { 0 };
		Object[] searchValues = { PKCS11Object.CERTIFICATE };

		// 查找
		this.session.findObjectsInit(searchTypes, searchValues);

		PKCS11Object obj = this.session.findObject();
		while (obj != null) {
			String tmpLabel = null;
			X509Certificate tmpCert = null;
			tmpLabel = (String) obj.getAttributeValue(3);
			byte[] tb = obj.getByteArrayAttributeValue(17);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(tb);
			tmpCert = (X509Certificate) cf.generateCertificate(bais);
			obj = this.session.findObject();
			certMap.put(tmpLabel, tmpCert);
		}
		
		this.session.findObjectsFinal();
		
		return certMap;
	}


	public int resetCertificate(int keyUsage, Certificate cert) throws PKCS11Exception,
			CertificateEncodingException {
		// Matches class, certificate type, the TRUE flag, the label and the label bytes at 258, as
		// set509Cert writes them. Returns 7 when nothing matches and 0 after the update.
		int[] searchTypes = { 

				0, 128, 
				1, 3,
				258 };
		Object[] searchValues = { 
				PKCS11Object.CERTIFICATE,
				PKCS11Object.X_509, 
				PKCS11Object.TRUE, 
				getKeyName(keyUsage),
				getKeyName(keyUsage).getBytes()};

		this.session.findObjectsInit(searchTypes, searchValues);
		
		PKCS11Object obj = this.session.findObject();
		if (obj == null) {
			this.session.findObjectsFinal();
			return 7;
		}
		else {
			// 查询如果不终止则继续查询会出错。
			this.session.findObjectsFinal();

			// Only the encoding changes; label and the other attributes stay, so the object still
			// matches the usage lookups.
			obj.setAttributeValue(17, cert.getEncoded());
		}
		return 0;
	}
}
