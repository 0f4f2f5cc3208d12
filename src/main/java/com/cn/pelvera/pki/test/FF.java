/*
 * Builds a small test PKI on disk from one key store entry. selfRoot issues a self-signed root
 * certificate, and signUser issues a user certificate signed by the root key. genCRL revokes that
 * user certificate in a CRL signed by the root key. genCRL reads the two certificate files the
 * other methods write, so those methods must have run before it; main runs only genCRL.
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
import com.cn.pelvera.pki.tools.crl.CRLTool;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

public class FF {
	public static void selfRoot(){
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		// Every method opens the same store entry, gfaTestRoot, with the same password, so root,
		// user certificate and CRL all rest on one key.
		KeyApi key2 = KeyFactory.createKey("2#BC");
		key2.initializeKey();
		key2.openSession(0, "123456");
		key2.setName("gfaTestRoot");
		PrivateKey CApk = key2.getPrivate(0);
		PublicKey CApb = key2.getPublicKey(0);
		
		// Issuer and subject DN are the same string and the issuer key is the entry's own key,
		// which makes the certificate self-signed.
		String CAdn ="DC=testserver,CN=xfca";
		BigInteger big = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/root.xml");
		tem.setIssuerDn(CAdn);
		tem.setIssuerPri(CApk);
		System.out.println(CAdn);
		System.out.println(KeyTools.getBase64ByPriKey(CApk));
		tem.setNotBefore(new Date());
		// The same 120 goes to setNotAfter and as the second argument of DateUtil.addMonth for the
		// end date below.
		tem.setNotAfter(120);
		tem.setSubjectDN(CAdn);
		String pubSt = X509Cert.getBase64ByPubKey(CApb);
		X509CertFactory.provider="BC";
		String certStr = X509CertFactory.genX509CertStr(tem,big,pubSt,DateUtil.addMonth(new Date(), 120));
		FileUtil.savefile("c:/dcroot.cer", certStr, false);
	}
	public static void signUser(){
		PKIConfig conf = new PKIConfig();
		
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi key2 = KeyFactory.createKey("2#BC");
		key2.initializeKey();
		key2.openSession(0, "123456");
		key2.setName("gfaTestRoot");
		PrivateKey CApk = key2.getPrivate(0);
		key2.getPublicKey(0);
		
		String CAdn ="DC=testserver,CN=xfca";
		System.out.println(CAdn);
		
		// A fresh 1024-bit pair for the user, obtained through the key store; the root's private
		// key signs its certificate.
		KeyPair pair = key2.getKeyPair(1024);
		String dn="DC=testserver,CN=USER1";
		BigInteger big = CodeGenUtil.genSerialNumber(168);
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/yiqiUser.xml");
		tem.setIssuerDn(CAdn);
		tem.setIssuerPri(CApk);
		System.out.println(CAdn);
		tem.setNotBefore(new Date());
		tem.setNotAfter(12);
		tem.setSubjectDN(dn);
		String pubSt = X509Cert.getBase64ByPubKey(pair.getPublic());
		KeyTools.getBase64ByPriKey(pair.getPrivate());
		X509CertFactory.provider="BC";
		String certStr = X509CertFactory.genX509CertStr(tem,big,pubSt,DateUtil.addMonth(new Date(), 12));
		FileUtil.savefile("c:/user1.cer", certStr, false);
		
	}
	public static void genCRL(){
		PrivateKey caPri = null;
		X509Certificate caCert = null;
		String[] certSerial = new String[1];
		Date[] revokeTime = new Date[1];
		
		String ca = FileUtil.getStrByFile("c:/dcroot.cer");
		caCert = X509Cert.x509CertByCertBin(ca);
		
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		KeyApi CAKey = KeyFactory.createKey("2#BC");
		CAKey.initializeKey();
		CAKey.getLabel();
		CAKey.openSession(0, "123456");
		CAKey.setName("gfaTestRoot");
		
		caPri = CAKey.getPrivate(0);	
	
		int time =1;
		
		String user = FileUtil.getStrByFile("c:/user1.cer");
		X509Certificate cc = X509Cert.x509CertByCertBin(user);
		// The serial is passed as a hexadecimal string; a serial of 255 becomes "ff".
		certSerial[0] = cc.getSerialNumber().toString(16);
		
		// The revocation time is set one month before now.
		revokeTime[0] = DateUtil.addMonth(new Date(), -1);
		
		System.out.println("caPri==="+caPri);
		System.out.println("caCert=="+caCert);
		
		// Signs the CRL with the root key and names the root certificate as issuer, so it checks
		// against dcroot.cer.
		byte[] ret = CRLTool.genCRL(caCert, caPri, certSerial, revokeTime, time, "BC");
		System.out.println("ret"+ret);
		
		boolean saved = FileUtil.savefile("c:/crl1.crl", ret, false);
		
		System.out.println(saved);
	}
	public static void main(String[] o){
		
		
		genCRL();
	}
}
