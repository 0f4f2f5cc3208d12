/*
 * Issues a self-signed root, a CA certificate and a user certificate through PKICertTemplet
 * templates and keys from the "2#BC" key source. selfRoot signs a certificate with its own key
 * pair, so its issuer and subject DN are the same. signCA signs a new key pair with the "caRoot"
 * private key and saves that pair as Base64 files. signUser reads the saved CA private key back
 * from c:/priCATest2.gfa to sign a user key, so signCA must run first. All three set the global
 * PKIInit config and the static X509CertFactory.provider, and main calls only selfRoot.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.cert.X509CertFactory;
import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import sun.misc.BASE64Decoder;

/**
 * 测试签发自签名根证书、CA证书和用户证书
 */
public class SignCACert {
	/**
	 * The "caRoot" key in c:/key.key is both signer and subject key, and the result is saved to
	 * c:/ccc.cer.
	 */
	public static void selfRoot(){
		// 第一步配置初始化
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/key.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "<keystore-password>");
		// 获取私钥
		keyApi.setName("caRoot");
		PrivateKey CApk = keyApi.getPrivate(0);
		// 获取公钥
		PublicKey CApb = keyApi.getPublicKey(0);

		// 初始化CA证书
		// 颁发机构 issuerDN
		String CAdn = "CN=Sample.User,OU=Email Users,DC=SAMPLE-CO,DC=IN";
		// 证书序列号
		BigInteger big = CodeGenUtil.genSerialNumber(168);
		// 获取证书模板
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/sampleUser.xml");
		// 获取证书中的自定义扩展项
		ExtParas[] ext = tem.getEx();
		String con;
		// For each UserID or SubjectAlternativeName extension, the action is an integer index into
		// the '#'-separated OID flag string, and the content becomes {oid, selected value}. For
		// example, flag "a#b#c" with action "1" gives {oid, "b"}. A non-numeric action throws
		// NumberFormatException and an index past the end throws ArrayIndexOutOfBoundsException.
		// Other extensions keep their template content.
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			if (key.equals("UserID")) {// 订制扩展域内容
				con = ext[i].getAction();
				int val = Integer.parseInt(con);
				// 获取OID
				String[] vals = tem.getOidFlag().split("#");
				String[] userIDs = new String[] { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].getOid()==" + ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(userIDs);
			} else if (key.equals("SubjectAlternativeName")) {// 订制扩展域内容
				con = ext[i].getAction();
				int val = Integer.parseInt(con);
				// 获取OID
				String[] vals = tem.getOidFlag().split("#");
				String[] userIDs = new String[] { ext[i].getOid(), vals[val] };
				System.out
						.println("ext[i].SubjectAlternativeName()==" + ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(userIDs);
			}
		}
		// 签发者DN
		tem.setIssuerDn(CAdn);
		// 签发者私钥
		tem.setIssuerPri(CApk);
		// 签发时间 开始时间
		tem.setNotBefore(new Date());
		// 证书有效期
		tem.setNotAfter(120);
		// 主体项 DN
		tem.setSubjectDN(CAdn);
		// 证书公钥
		String pubSt = X509Cert.getBase64ByPubKey(CApb);
		// provider is a static field, so this setting also applies to every later genX509CertStr
		// call in the JVM.
		X509CertFactory.provider = "BC";
		// 生产证书
		String certStr = X509CertFactory.genX509CertStr(tem, big, pubSt, DateUtil.addMonth(new Date(), 120));
		try {
			// genX509CertStr returns Base64 text, and it is decoded here so ccc.cer holds binary
			// DER. If decoding fails, the trace is printed and no file is written.
			byte[] tt = new BASE64Decoder().decodeBuffer(certStr);
			FileUtil.savefile("c:/ccc.cer", tt, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/** 
	** 签发CA证书
	**/
	public static void signCA(){
		// 第一步配置初始化
		PKIConfig conf = new PKIConfig();
		// The same keystore path and alias feed two KeyApi instances: the first supplies the
		// issuer private key, and the second supplies the key pair being certified.
		conf.setKeyStorePath("c:/key.key");
		// 第一步配置初始化
		PKIInit.setConfig(conf);
		// 获取根证书私钥
		KeyApi rootKeyApi = KeyFactory.createKey("2#BC");
		rootKeyApi.initializeKey();
		rootKeyApi.openSession(0, "<keystore-password>");
		rootKeyApi.setName("caRoot");
		// This private key signs the CA certificate, matching issuer DN CAdn, which is selfRoot's
		// subject.
		PrivateKey CApk = rootKeyApi.getPrivate(0);
		rootKeyApi.getPublicKey(0);
		// 获取需要签发的证书公钥
		conf.setKeyStorePath("c:/key.key");
		// 第一步配置初始化
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();

		keyApi.openSession(0, "<keystore-password>");
		keyApi.setName("caRoot");
		//颁发CA dn, 即 selfRoot 的根证书主体
		String CAdn = "CN=Sample.User,OU=Email Users,DC=SAMPLE-CO,DC=IN";
		System.out.println(CAdn);
		// The pair is written as Base64 files, and signUser later reads priCATest2.gfa as its
		// issuer key.
		KeyPair pair=keyApi.getKeyPair(1024);
		String pub=X509Cert.getBase64ByPubKey(pair.getPublic());
		String pri=KeyTools.getBase64ByPriKey(pair.getPrivate());
		FileUtil.savefile("c:/pubCATest2.gfa", pub, false);
		FileUtil.savefile("c:/priCATest2.gfa", pri, false);
		
		//被签发证书DN
		String dn="CN=caTest,OU=gfa,O=acme,C=cn";
		// 证书序列号
		BigInteger big = CodeGenUtil.genSerialNumber(168);
		// 获取证书模板
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/caServer.xml");
		// 签发者DN
		tem.setIssuerDn(CAdn);
		// 签发者私钥
		tem.setIssuerPri(CApk);
		System.out.println(CAdn);
		// 签发时间 开始时间
		tem.setNotBefore(new Date());
		// 证书有效期
		tem.setNotAfter(60);
		// 主体项 DN
		tem.setSubjectDN(dn);
		// 证书公钥
		String pubSt = X509Cert.getBase64ByPubKey(pair.getPublic());
		X509CertFactory.provider = "BC";
		// 生产证书
		String certStr = X509CertFactory.genX509CertStr(tem, big, pubSt, DateUtil.addMonth(new Date(), 60));
		// Unlike selfRoot, the Base64 text is saved as-is, not decoded to DER.
		FileUtil.savefile("c:/ca1.cer", certStr, false);
	}
	public static void signUser(){
		// 第一步配置初始化
		PKIConfig conf = new PKIConfig();
		// Only the subject key pair comes from this keystore.
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "<keystore-password>");
		// 获取私钥
		keyApi.setName("gfaTestRoot");
		// The issuer private key is the CA key that signCA saved as Base64, rather than one from
		// the keystore session.
		String CApkStr=FileUtil.getStrByFile("c:/priCATest2.gfa");
		FileUtil.getStrByFile("c:/pubCATest2.gfa");
		// The Base64 text saved by signCA is turned back into a PrivateKey, and it signs with
		// CAdn, which matches signCA's subject DN.
		PrivateKey CApk = KeyTools.getPriKeyByBASE64(CApkStr);
		// 初始化CA证书
		// 颁发机构 DN
		String CAdn = "CN=caTest,OU=gfa,O=acme,C=cn";
		System.out.println(CAdn);
		KeyPair pair=keyApi.getKeyPair(1024);
		//被签发证书DN
		String dn="CN=xf,DC=testserver";
		// 证书序列号
		BigInteger big = CodeGenUtil.genSerialNumber(168);
		// 获取证书模板
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/singlefield.xml");
		// 获取证书中的自定义扩展项
		ExtParas[] ext = tem.getEx();
		String con;
		// Applies the same index lookup into the '#'-separated OID flags as selfRoot, with the
		// same exceptions on bad actions.
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			if (key.equals("UserID")) {// 订制扩展域内容
				con = ext[i].getAction();
				int val = Integer.parseInt(con);
				// 获取OID
				String[] vals = tem.getOidFlag().split("#");
				String[] userIDs = new String[] { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].getOid()==" + ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(userIDs);
			} else if (key.equals("SubjectAlternativeName")) {// 订制扩展域内容
				con = ext[i].getAction();
				int val = Integer.parseInt(con);
				// 获取OID
				String[] vals = tem.getOidFlag().split("#");
				String[] userIDs = new String[] { ext[i].getOid(), vals[val] };
				System.out
						.println("ext[i].SubjectAlternativeName()==" + ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(userIDs);
			}
		}
		// 签发者DN
		tem.setIssuerDn(CAdn);
		// 签发者私钥
		tem.setIssuerPri(CApk);
		System.out.println(CAdn);
		// 签发时间 开始时间
		tem.setNotBefore(new Date());
		// 证书有效期
		tem.setNotAfter(12);
		// 主体项 DN
		tem.setSubjectDN(dn);
		// 证书公钥
		String pubSt = X509Cert.getBase64ByPubKey(pair.getPublic());
		X509CertFactory.provider = "BC";
		// 生产证书
		String certStr = X509CertFactory.genX509CertStr(tem, big, pubSt, DateUtil.addMonth(new Date(), 12));
		// As in signCA, the certificate is stored as Base64 text.
		FileUtil.savefile("c:/user2.cer", certStr, false);
	}
	public static void main(String[] args) {
		selfRoot();
	}

}
