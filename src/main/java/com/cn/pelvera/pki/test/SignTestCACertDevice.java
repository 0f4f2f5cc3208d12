/*
 * Issues test certificates with keys held on a device. Each method first sets a new global PKI
 * config, opens a device session and selects a named key. It then fills a certificate template
 * loaded from an XML file and writes the generated certificate string to a file. selfRoot
 * self-signs the RCADN root and returns its private key, which signCA uses as issuer for the CADN
 * certificate. singleRoot instead self-signs CADN, and genP7 wraps a certificate read from a file
 * into a PKCS#7 chain signed by the RsaKey1 key.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.cert.X509CertFactory;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.pki.tools.p7.P7Chain;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignTestCACertDevice {

	/**
	 * Used as subject and issuer of the self-signed root and as issuer of the CADN certificate, so
	 * the two uses must match for that certificate to chain to the root.
	 */
	public static String RCADN = "CN=ROOT CERTIFICATE FOR GFA TRUST NETWORK TEST,OU=GFA TRUST NETWORK,O=PELVERA,L=BETDA,ST=BEIJING,C=CN";
	public static String CADN = "CN=OPERATION CA01 FOR GFA TRUST NETWORK TEST,OU=GFA TRUST NETWORK,O=PELVERA,L=BETDA,ST=BEIJING,C=CN";

	public static PrivateKey selfRoot() {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		KeyApi key = KeyFactory.createKey("3#DatechCrypto");
		key.initializeKey();
		key.getLabel();
		// The session is opened before setName, and setName selects which device key the following
		// getPrivate and getPublicKey calls read.
		key.openSession(0, conf.getKeyStorePassword());
		key.setName("RsaKey1");

		PrivateKey caPrivateKey = key.getPrivate(1024);
		PublicKey caPublicKey = key.getPublicKey(1024);
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/root.xml");
		tem.setIssuerDn(RCADN);
		tem.setIssuerPri(caPrivateKey);
		tem.setNotBefore(new Date());
		tem.setNotAfter(60);
		tem.setSubjectDN(RCADN);
		String pubSt = X509Cert.getBase64ByPubKey(caPublicKey);
		X509CertFactory.provider = "DatechCrypto";
		// The end date passed here is 60 months after now, the same count given to setNotAfter, so
		// a certificate made today expires five years later.
		String certStr = X509CertFactory.genX509CertStr(tem, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 60));
		FileUtil.savefile("c:/gfaTestRoot.cer", certStr, false);
		return caPrivateKey;
	}

	public static void signCA() {
		// selfRoot runs first, so each call also rewrites the root certificate file, and that root
		// key signs the new CA certificate.
		PrivateKey root = selfRoot();
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		KeyApi key = KeyFactory.createKey("3#DatechCrypto");
		key.initializeKey();
		key.getLabel();
		key.openSession(0, conf.getKeyStorePassword());
		key.setName("RsaKey2");

		PublicKey caPublicKey = key.getPublicKey(1024);
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/root.xml");
		tem.setIssuerDn(RCADN);
		tem.setIssuerPri(root);
		tem.setNotBefore(new Date());
		tem.setNotAfter(36);
		tem.setSubjectDN(CADN);
		String pubSt = X509Cert.getBase64ByPubKey(caPublicKey);
		X509CertFactory.provider = "DatechCrypto";
		String certStr = X509CertFactory.genX509CertStr(tem, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 36));
		FileUtil.savefile("c:/caRoot.cer", certStr, false);
	}

	public static void singleRoot() {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		KeyApi key = KeyFactory.createKey("3#DatechCrypto");
		key.initializeKey();
		key.getLabel();
		key.openSession(0, conf.getKeyStorePassword());
		key.setName("RsaKey2");
		PrivateKey caPrivateKey = key.getPrivate(1024);
		PublicKey caPublicKey = key.getPublicKey(1024);
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet tem = PKICertTemplet.getAbsCertTemplet("c:/root.xml");
		// Issuer and subject are both CADN and the issuer key is RsaKey2's own private key, so
		// this certificate is self-signed rather than issued under the root.
		tem.setIssuerDn(CADN);
		tem.setIssuerPri(caPrivateKey);
		tem.setNotBefore(new Date());
		tem.setNotAfter(60);
		tem.setSubjectDN(CADN);
		String pubSt = X509Cert.getBase64ByPubKey(caPublicKey);
		X509CertFactory.provider = "DatechCrypto";
		String certStr = X509CertFactory.genX509CertStr(tem, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 60));
		FileUtil.savefile("c:/singleRoot.cer", certStr, false);
	}

	public void genP7() {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		KeyApi key = KeyFactory.createKey("3#DatechCrypto");
		key.initializeKey();
		key.getLabel();
		key.openSession(0, conf.getKeyStorePassword());
		key.setName("RsaKey1");
		PrivateKey caPrivateKey = key.getPrivate(1024);

		String cer = FileUtil.getStrByFile("c:/resp.cer");
		X509Certificate cert = X509Cert.x509CertByCertBin(cer);
		List list = new ArrayList();
		list.add(cert);
		byte[] data  = null;
		// If genP7 or getEncoded throws, the trace is printed and data is still null when savefile
		// is called.
		try {
			data = P7Chain.genP7(caPrivateKey, list, "SHA1").getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtil.savefile("c:/resp.p7b", data, false);
	}

	public static void main(String[] args) {
		// Only the self-signed CADN certificate is produced; selfRoot, signCA and genP7 are not
		// run.
		SignTestCACertDevice.singleRoot();
	}

}
