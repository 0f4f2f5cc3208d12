/*
 * Reads RSA public keys from a key device, a Base64 PKCS#10 file or a certificate file and returns
 * or prints them as Base64 text. deviceRoot and genP10 repeat one setup: a fresh PKIConfig is
 * installed globally through PKIInit, a KeyApi is created, initialized and given a session opened
 * with the config's keystore password, and a key name is set before any key is fetched. main
 * compares the public keys of two certificate files.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.p10.P10Tool;
import com.cn.pelvera.util.FileUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class RootTest {
	public static String RCADN="CN=ROOT CERTIFICATE FOR GFA TRUST NETWORK TEST,OU=GFA TRUST NETWORK,O=ACME,L=BETDA,ST=BEIJING,C=CN";
	public static String CADN="CN=OPERATION CA01 FOR GFA TRUST NETWORK TEST,OU=GFA TRUST NETWORK,O=ACME,L=BETDA,ST=BEIJING,C=CN";
	public static String CADNN="CN=GFA CA CERTIFICATE, OU=EDI, O=MOFTEC, L=DongCheng, ST=BJ, C=CN";
	public static String deviceRoot(String name){
		PKIConfig conf=new PKIConfig();
		// 第一步配置初始化
		PKIInit.setConfig(conf);
		// The key is chosen by the name set in setName, so initializeKey and openSession come
		// first and getPrivate/getPublicKey come last.
		KeyApi keyApi=KeyFactory.createKey("3#DatechCrypto");
		keyApi.initializeKey();
		keyApi.getLabel();
		keyApi.openSession(0, conf.getKeyStorePassword());
		keyApi.setName(name);
		keyApi.getPrivate(1024);
		PublicKey CApb = keyApi.getPublicKey(1024);
		// A null public key is treated as a device read failure, and the caller gets an empty
		// string rather than null.
		if (CApb != null) {
			byte[] by = CApb.getEncoded();
			String pub = new BASE64Encoder().encode(by);
			System.out.println("****" + pub.length());
			return pub;
		} else {
			System.out.println("****读加密机发生错误");
			return "";
		}
	}
	//根据base64格式的pkcs10文件获取公钥
	public static String getPubByP10(String filePath){
		// The file text is Base64-decoded to DER before parsing, and readPKCS10 hands back a map
		// with the key under "PUB" and the subject under "DN". Any failure, including a missing
		// "PUB" entry, is caught and printed, and the method returns null.
		String content=FileUtil.getStrByFile(filePath);
		try {
			byte[] b=new BASE64Decoder().decodeBuffer(content);
			Map map =P10Tool.readPKCS10(b);
			PublicKey pub=(PublicKey)map.get("PUB");
			String dn=(String)map.get("DN");
			String dd=new BASE64Encoder().encode(pub.getEncoded());
			System.out.println(dd.length()+"****"+dn);
			return dd;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	//根据证书文件获取base64格式的公钥
	public static String  getPubByCert(String filePath){
		// Unlike getPubByP10, nothing is caught here, so a bad file or certificate fails straight
		// to the caller.
		byte[] certBytes=FileUtil.getBytesByFile(filePath);
		X509Certificate cert=X509Cert.x509CertByCertBin(certBytes);
		PublicKey key=cert.getPublicKey();
		byte[] keyByte=key.getEncoded();
		return new BASE64Encoder().encode(keyByte);
	}
	
	public static String genP10(String alias){
		PKIConfig conf=new PKIConfig();
		// 第一步配置初始化
		PKIInit.setConfig(conf);
		KeyApi keyApi=KeyFactory.createKey("3#DatechCrypto");
		keyApi.initializeKey();
		keyApi.getLabel();
		keyApi.openSession(0, conf.getKeyStorePassword());
		keyApi.setName(alias);
		PrivateKey CApk = keyApi.getPrivate(1024);
		PublicKey CApb = keyApi.getPublicKey(1024);
		if (CApb != null) {
			byte[] by = CApb.getEncoded();
			String pub = new BASE64Encoder().encode(by);
			System.out.println("****" + pub.length());
		}
		// The request's subject is always CADNN, whatever alias is passed; the alias only picks
		// the key pair.
		return P10Tool.genP10(CApb, CApk, CADNN, "SHA1withRSA");
	}
	public static void main(String[] args) {
		byte[] d=FileUtil.getBytesByFile("c:/root3.cer");
		X509Certificate cc=X509Cert.x509CertByCertBin(d);
		PublicKey pub=cc.getPublicKey();
		String pubStr=new BASE64Encoder().encode(pub.getEncoded());
		System.out.println(cc.getSubjectDN().getName()+"**"+pubStr.length());
		byte[] dd=FileUtil.getBytesByFile("c:/root1.cer");
		X509Certificate ccc=X509Cert.x509CertByCertBin(dd);
		PublicKey pubb=ccc.getPublicKey();
		String pubStrb=new BASE64Encoder().encode(pubb.getEncoded());
		System.out.println(ccc.getSubjectDN().getName()+"**"+pubStrb.length());
		// StringUtils.equals accepts nulls, and equal Base64 strings mean the two certificates
		// carry byte-identical encoded public keys.
		boolean same=StringUtils.equals(pubStr, pubStrb);
		System.out.println(same);
	}
}
