/*
 * A test driver for a two-level certificate hierarchy: a self-signed root, an operation CA signed
 * by the root, a user certificate signed by the CA, a CRL built directly with BouncyCastle, and a
 * PKCS#12 rebundling step. Both DN constants are normalized once in the static initializer, so
 * every method sees the X509Name string form rather than the literal text. Each issuing method
 * installs a PKIConfig in PKIInit, then creates and opens a KeyApi through KeyFactory. It then
 * loads an XML template, sets the issuer, validity, subject and optionally extensions, and saves
 * the string produced by X509CertFactory. main runs only p12.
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
import com.cn.pelvera.pki.tools.p12.P12Util;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;

public class SignTestCACert {
	/**
	 * These fields are not final and are reassigned in the static initializer, so any code that
	 * reads them after class loading gets the normalized form, not the literal shown here.
	 */
	public static String RCADN = 
		"CN=ROOT CERTIFICATE FOR GFA TRUST NETWORK TEST,OU=GFA TRUST NETWORK,O=EXAMPLE ORG,L=EXAMPLE DISTRICT,ST=EXAMPLE STATE,C=CN";
	public static String CADN = 
		"CN=OPERATION CA01 FOR GFA TRUST NETWORK TEST,OU=GFA TRUST NETWORK,O=EXAMPLE ORG,L=EXAMPLE DISTRICT,ST=EXAMPLE STATE,C=CN";
	
	// normalize both DNs through X509Name (reversed order)
	static{
		// Parsing and then re-serializing makes the stored DN depend on how X509Name formats its
		// toString output, not on the spacing or order of the literal.
		X509Name name = new X509Name(true, RCADN);
		RCADN = name.toString();
		System.out.println(RCADN);
		name = new X509Name(true, CADN);
		CADN = name.toString();
		System.out.println(CADN);
	}
	
	/**
	 * Self-signs the root. RCADN is both issuer and subject, and the key at index 0 of the store
	 * signs its own public key. The output file name differs from the root certificate file that
	 * signCA and genCRL read, so that file has to be present under its own name.
	 */
	public static void selfRoot() {
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("gfaTestRoot");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);

		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet template = PKICertTemplet.getAbsCertTemplet("c:/root.xml");
		template.setIssuerDn(RCADN);
		template.setIssuerPri(caPrivateKey);
		System.out.println(KeyTools.getBase64ByPriKey(caPrivateKey));
		template.setNotBefore(new Date());
		// 60 matches the addMonth end date below; keep the two values together.
		template.setNotAfter(60);
		template.setSubjectDN(RCADN);
		String pubSt = X509Cert.getBase64ByPubKey(caPublicKey);
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt,DateUtil.addMonth(new Date(), 60));
		FileUtil.savefile("c:/gfaTestRoot153.cer", certStr, false);

	}

	/**
	 * Certifies the operation CA. Two KeyApi instances are opened on the same store path. The
	 * first, named after the root, supplies the signing private key; the second, named caRoot,
	 * supplies the key pair being certified. The root certificate read from disk is attached to
	 * the template as the issuer certificate.
	 */
	public static void signCA() {
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("gfaTestRoot");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);
		
		
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi caKeyApi = KeyFactory.createKey("2#BC");
		caKeyApi.initializeKey();
		caKeyApi.openSession(0, "123456");
		caKeyApi.setName("caRoot");
		KeyPair keyPair = caKeyApi.getKeyPair(0);
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet template = PKICertTemplet.getAbsCertTemplet("c:/ca.xml");
		template.setIssuerDn(RCADN);
		template.setIssuerPri(caPrivateKey);
		String signCertStr= FileUtil.getStrByFile("c:/gfaTestRoot.cer");
		
		X509Certificate signCert = X509Cert.x509CertByCertBin(signCertStr);
		template.setIssuerCert(signCert);
		System.out.println(KeyTools.getBase64ByPriKey(caPrivateKey));
		template.setNotBefore(new Date());
		template.setNotAfter(36);
		
		template.setSubjectDN(CADN);
		
		
		ExtParas[] ext = template.getEx();
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			// Only the CRL extension is filled in, with the distribution point where the CA's
			// revocation list is published; other extensions keep their template content.
			if (key.equals("CRL")) {
				String[] p = { "http://203.0.113.10:8080/gfa/crl/gfaCATest.crl" };
				ext[i].setContent(p);
			}
		}
		
		String pubSt = X509Cert.getBase64ByPubKey(keyPair.getPublic());
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt,DateUtil.addMonth(new Date(), 36));
		FileUtil.savefile("c:/caRoot153.cer", certStr, false);
		
	}
	
	
	/**
	 * Self-signs the caRoot key pair. CADN is both issuer and subject and the pair's own private
	 * key signs it, which gives a standalone certificate for that key instead of one chained to
	 * the root.
	 */
	public static void singleRoot() {
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi caKeyApi = KeyFactory.createKey("2#BC");
		caKeyApi.initializeKey();
		caKeyApi.openSession(0, "123456");
		caKeyApi.setName("caRoot");
		KeyPair keyPair = caKeyApi.getKeyPair(0);
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet template = PKICertTemplet.getAbsCertTemplet("c:/root.xml");
		template.setIssuerDn(CADN);
		template.setIssuerPri(keyPair.getPrivate());
		template.setNotBefore(new Date());
		template.setNotAfter(36);
		
		template.setSubjectDN(CADN);
		
		
		String pubSt = X509Cert.getBase64ByPubKey(keyPair.getPublic());
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt,DateUtil.addMonth(new Date(), 60));
		FileUtil.savefile("c:/caRoot.cer", certStr, false);
		
	}
	
	
	/**
	 * Issues a user certificate under CADN, signed with the caRoot private key. The subject key
	 * pair comes from keyApi, which is opened on the same store path with the same name.
	 */
	public static void signUser() {

		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("caRoot");
		
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi caKeyApi = KeyFactory.createKey("2#BC");
		caKeyApi.initializeKey();
		caKeyApi.openSession(0, "123456");
		caKeyApi.setName("caRoot");
		PrivateKey caPrivateKey = caKeyApi.getPrivate(0);
		KeyPair keyPair = keyApi.getKeyPair(0);
		System.out.println(CADN+"---");
		System.out.println(KeyTools.getBase64ByPriKey(caPrivateKey)+"-----");
		String dn = "CN=demo,DC=testserver";
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet template = PKICertTemplet.getAbsCertTemplet("c:/define.xml");
		template.setIssuerDn(CADN);
		template.setIssuerPri(caPrivateKey);
		template.setNotBefore(new Date());
		template.setNotAfter(12);
		template.setSubjectDN(dn);
		
		ExtParas[] ext = template.getEx();
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			// Unlike SignCACertAD, the whole OID flag string becomes the UserID value: it is not
			// split on '#' and the extension's action is not consulted.
			if (key.equals("UserID")) {
				String[] p = { ext[i].getOid(),  template.getOidFlag()};
				ext[i].setContent(p);
			}
		}
		
		String pubSt = X509Cert.getBase64ByPubKey(keyPair.getPublic());
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt,DateUtil.addMonth(new Date(), 60));
		FileUtil.savefile("c:/user.cer", certStr, false);
	}

	
	/**
	 * Builds and signs a CRL directly with X509V2CRLGenerator instead of CRLTool, saves it, and
	 * returns its DER encoding. Any exception is printed, and the method then returns null.
	 */
	public static byte[] genCRL(String[] certSerial,
			Date[] date, int crlVaildDay) {
		
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("gfaTestRoot");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);

		String signCertStr= FileUtil.getStrByFile("c:/gfaTestRoot.cer");
		X509Certificate signCert = X509Cert.x509CertByCertBin(signCertStr);
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		// thisUpdate is set one hour in the past, and nextUpdate is crlVaildDay days from now. For
		// example, 7 days gives 7*24*60*60*1000 = 604,800,000 ms. The 24L literal makes the
		// product long, so large day counts do not overflow int.
		Date thisDate = DateUtil.addHour(new Date(), -1);
		Date nextDate = new Date(
				System.currentTimeMillis() + crlVaildDay * 24L * 60L * 60L * 1000L);
		gen.setThisUpdate(thisDate);
		gen.setNextUpdate(nextDate);
		try {
			// The CRL issuer is copied from the signing certificate's subject, so the two
			// encodings match exactly.
			gen.setIssuerDN(PrincipalUtil.getSubjectX509Principal(signCert));
			gen.setSignatureAlgorithm("SHA1WithRSA");
			// Null serials are skipped. date must be at least as long as certSerial at every
			// non-null index, and each serial is parsed as hexadecimal (for example "ff" becomes
			// 255); invalid hex throws NumberFormatException, which the catch below handles.
			for (int i = 0; i < certSerial.length; i++) {
				if (certSerial[i] != null) {
					// reason code 1 = keyCompromise
					gen.addCRLEntry(new BigInteger(certSerial[i], 16),
							date[i], 1);
				}
			}
			// Adds a non-critical authority key identifier computed from the signing certificate's
			// public key.
			gen.addExtension(
					X509Extensions.AuthorityKeyIdentifier,
					false,
					new AuthorityKeyIdentifierStructure(signCert
							.getPublicKey()));
			X509CRL crl = gen.generate(caPrivateKey, "BC");
			byte[] tmp = crl.getEncoded();
			FileUtil.savefile("c:/gfatest.crl", tmp, false);
			return tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	
	
	/**
	 * Reads one certificate file and parses it into an X509Certificate.
	 */
	public static void p12() {
		String signStr= FileUtil.getStrByFile("c:/c11.cer");
		X509Certificate c=X509Cert.x509CertByCertBin(signStr);
	}
	
	/**
	 * Reads a private key and certificate under a fixed alias from an existing PKCS#12 file, then
	 * writes a new PKCS#12 file whose chain holds that certificate followed by the caRoot
	 * certificate.
	 */
	public static void p12Root() {
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("caRoot");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);

		String signStr= FileUtil.getStrByFile("c:/caRoot.cer");
		X509Certificate sign=X509Cert.x509CertByCertBin(signStr);
		KeyStore store = new P12Util().getKeyStore("c:/test.p12", "P12_PASSWORD");
		try {
			PrivateKey p = (PrivateKey) store.getKey("7095581","P12_PASSWORD".toCharArray());
			X509Certificate c = (X509Certificate) store.getCertificate("7095581");
		    // The chain array lists the end-entity certificate first and its issuer second.
		    new P12Util().genP12File(p, new X509Certificate[]{c,sign}, "demouser", "123456", "c:/ca.p12");
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Only p12 runs; call one of the other methods here to issue certificates or CRLs.
	 */
	public static void main(String[] args) {
		p12();
	}

}
