/*
 * Manual runs that issue X.509 certificates with the project's key and certificate helpers and
 * write the results to files. Each issuing method installs a PKIConfig through PKIInit, creates a
 * KeyApi from KeyFactory and initializes it. It then fills a PKICertTemplet loaded from an XML
 * file with issuer DN, issuer private key, validity and subject DN, and
 * X509CertFactory.genX509CertStr returns the certificate as Base64 text. X509CertFactory.provider
 * is a static field set just before each call, so its value carries over to later calls. main runs
 * only self1.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.cert.X509CertFactory;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;

import sun.misc.BASE64Decoder;

public class CertTest {

	/**
	 * Signs a certificate for a freshly generated key pair with the root key taken from the
	 * keystore at the configured path, and also saves the new pair as Base64 text files.
	 */
	public static void run(){
		
		//导入根证书
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/rootCA.key");
		PKIInit.setConfig(conf);
		KeyApi key2 = KeyFactory.createKey("2#BC");
		// Each keystore-backed method calls initializeKey, then openSession with slot 0 and the
		// PIN, then setName, before it reads any key.
		key2.initializeKey();
		key2.openSession(0, "123456");
		key2.setName("caRoot");
		
		PrivateKey CApk = key2.getPrivate(0);
		PublicKey CAPB = key2.getPublicKey(0);
		String CAdn="CN=root,OU=bjgy,O=innerCA,C=cn";
		System.out.println(CAdn);
		
		KeyPair pair=key2.getKeyPair(1024);
		String pub=X509Cert.getBase64ByPubKey(pair.getPublic());
		String pri=KeyTools.getBase64ByPriKey(pair.getPrivate());
		FileUtil.savefile("c:/pub.gfa", pub, false);
		FileUtil.savefile("c:/pri.gfa", pri, false);

		String dn="CN=110111111111110-国资委测试证书1,OU=BA,O=110111111111110,L=dongcheng,ST=beijing,C=CN";
		BigInteger big=CodeGenUtil.genSerialNumber(168);
		PKICertTemplet tem=PKICertTemplet.getAbsCertTemplet("c:/single.xml");
		tem.setIssuerDn(CAdn);
		tem.setIssuerPri(CApk);
		System.out.println(CAdn);
		System.out.println(KeyTools.getBase64ByPriKey(CApk));
		tem.setNotBefore(new Date());
		// The value given to setNotAfter matches the month count passed to DateUtil.addMonth for
		// genX509CertStr: 12 and 12 here, 60 and 60 in self.
		tem.setNotAfter(12);
		tem.setSubjectDN(dn);
		String pubSt=X509Cert.getBase64ByPubKey(pair.getPublic());
		X509CertFactory.provider="BC";
		String certStr=X509CertFactory.genX509CertStr(tem,big,pubSt,DateUtil.addMonth(new Date(), 12));
		byte[] t=null;
		try {
			// If decoding throws, the exception is ignored and t is still null when it is handed
			// to savefile.
			t = ( new BASE64Decoder( ) ).decodeBuffer(certStr);
		} catch (IOException e) {
		}
		FileUtil.savefile("c:/lyd.cer", t, false);
	}
	
		/**
		 * Issues a self-signed root certificate: issuer and subject DN are the same string, the
		 * public key is the keystore's own, and notBefore is moved two months back with
		 * addMonth(-2).
		 */
		public static void self(){
			//导入根证书
			PKIConfig conf = new PKIConfig();
			conf.setKeyStorePath("c:/rootCA.key");
			PKIInit.setConfig(conf);
			KeyApi key2 = KeyFactory.createKey("2#BC");
			key2.initializeKey();
			key2.openSession(0, "123456");
			key2.setName("caRoot");
			
			PrivateKey CApk = key2.getPrivate(0);
			PublicKey CAPB = key2.getPublicKey(0);
			String CAdn="CN=root1,OU=bjgy,O=innerCA,C=cn";
			
			BigInteger big=CodeGenUtil.genSerialNumber(128);
			PKICertTemplet tem=PKICertTemplet.getAbsCertTemplet("c:/single.xml");
			tem.setIssuerDn(CAdn);
			tem.setIssuerPri(CApk);
			System.out.println(CAdn);
			System.out.println(KeyTools.getBase64ByPriKey(CApk));
			tem.setNotBefore(DateUtil.addMonth(new Date(), -2));
			tem.setNotAfter(60);
			tem.setSubjectDN(CAdn);
			String pubSt=X509Cert.getBase64ByPubKey(CAPB);
			X509CertFactory.provider="BC";
			String certStr=X509CertFactory.genX509CertStr(tem,big,pubSt,DateUtil.addMonth(new Date(), 60));
			byte[] t=null;
			try {
				t = ( new BASE64Decoder( ) ).decodeBuffer(certStr);
			} catch (IOException e) {
			}
			FileUtil.savefile("c:/rootCA.cer", t, false);
		}
		
		/**
		 * Self-signed flow like self, but the KeyApi comes from a different factory string, no
		 * session is opened, and the Base64 text certStr is written to the file instead of the
		 * decoded bytes.
		 */
		public static void self1(){
			PKIConfig conf = new PKIConfig();
			PKIInit.setConfig(conf);
			KeyApi key2 = KeyFactory.createKey("3#DatechCrypto");
			key2.initializeKey();
			key2.setName("RsaKeyOne");

			
			PrivateKey CApk = key2.getPrivate(1024);
			PublicKey CAPB = key2.getPublicKey(1024);
			String CAdn="CN=root,OU=bjgy,O=innerCA,C=cn";
			
			BigInteger big=CodeGenUtil.genSerialNumber(128);
			PKICertTemplet tem=PKICertTemplet.getAbsCertTemplet("c:/single.xml");
			tem.setIssuerDn(CAdn);
			tem.setIssuerPri(CApk);
			System.out.println(CAdn);
			System.out.println(KeyTools.getBase64ByPriKey(CApk));
			tem.setNotBefore(new Date());
			tem.setNotAfter(12);
			tem.setSubjectDN(CAdn);
			String pubSt=X509Cert.getBase64ByPubKey(CAPB);
			X509CertFactory.provider="DatechCrypto";
			String certStr=X509CertFactory.genX509CertStr(tem,big,pubSt,DateUtil.addMonth(new Date(), 12));
			byte[] t=null;
			try {
				t = ( new BASE64Decoder( ) ).decodeBuffer(certStr);
			} catch (IOException e) {
			}
			FileUtil.savefile("c:/rootCA1.cer", certStr, false);
		}
		
		
		/**
		 * Same issuing steps as run, but the key pair is not saved and nothing is decoded; the
		 * Base64 text is both written to a file and returned.
		 */
		public static String run1(){
		
			//导入根证书
			PKIConfig conf = new PKIConfig();
			conf.setKeyStorePath("c:/rootCA.key");
			PKIInit.setConfig(conf);
			KeyApi key2 = KeyFactory.createKey("2#BC");
			key2.initializeKey();
			key2.openSession(0, "123456");
			key2.setName("caRoot");
			
			PrivateKey CApk = key2.getPrivate(0);
			PublicKey CAPB = key2.getPublicKey(0);
			String CAdn="CN=root,OU=bjgy,O=innerCA,C=cn";
			System.out.println(CAdn);
			
			KeyPair pair=key2.getKeyPair(1024);

			String dn="CN=110111111111110-国资委测试证书1,OU=BA,O=110111111111110,L=dongcheng,ST=beijing,C=CN";
		
			BigInteger big=CodeGenUtil.genSerialNumber(168);
			PKICertTemplet tem=PKICertTemplet.getAbsCertTemplet("c:/single.xml");
			tem.setIssuerDn(CAdn);
			tem.setIssuerPri(CApk);
			System.out.println(CAdn);
			tem.setNotBefore(new Date());

			tem.setNotAfter(12);
			tem.setSubjectDN(dn);
			String pubSt=X509Cert.getBase64ByPubKey(pair.getPublic());
			X509CertFactory.provider="BC";
			String certStr=X509CertFactory.genX509CertStr(tem,big,pubSt,DateUtil.addMonth(new Date(), 12));
	
			FileUtil.savefile("c:/lyd1.cer", certStr, false);
			return certStr;
			
		}
		

		/**
		 * Reads a certificate file, prints its serial number in hexadecimal, and rebuilds the
		 * subject DN as a BouncyCastle X509Name with the reverse flag set to true.
		 */
		public static void run2(){
			byte[] c=FileUtil.getBytesByFile("c:/gfaCA.cer");
			X509Certificate cert=X509Cert.x509CertByCertBin(c);
			System.out.println(cert.getSerialNumber().toString(16));
			X509Name n = new X509Name(true,
					cert.getSubjectDN().getName());
			System.out.println(n.toString());
			
		}
		

	
		public static void main(String[] args) {
			self1();
			
		}
}
