/*
 * A test driver that builds a small certificate chain from local files using the project's PKI
 * helpers: a self-signed root, server and user certificates signed by that root, and a revocation
 * list. Each method builds a PKIConfig with a key store path and installs it in PKIInit before
 * calling KeyFactory.createKey, then initializes and opens the KeyApi before reading keys from it.
 * To issue a certificate, a method loads an XML PKICertTemplet, fills in the issuer, validity,
 * subject and extension contents, and passes the template, a serial number and a Base64 public key
 * to X509CertFactory. The resulting string is then saved to disk. main runs only genCRL.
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
import com.cn.pelvera.pki.tools.crl.CRLTool;
import com.cn.pelvera.pki.tools.p10.P10Tool;
import com.cn.pelvera.pki.tools.p12.P12Util;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

public class SignCACertAD {

	/**
	 * Issues the root certificate. The same DN is set as issuer and subject, and the key store's
	 * own private key signs its own public key, so the result is self-signed. The saved file is
	 * the one genCRL later reads as the issuing certificate.
	 */
	public static void selfRoot() {
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/DCCA.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("root");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);
		String caDn = "DC=testserver,CN=democa";
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(128);
		PKICertTemplet template = PKICertTemplet.getAbsCertTemplet("c:/dcroot.xml");
		template.setIssuerDn(caDn);
		template.setIssuerPri(caPrivateKey);
		ExtParas[] ext = template.getEx();
		// Only extensions whose English name is exactly CRL get the fixed distribution point.
		// Every other extension keeps whatever content the template XML gave it.
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			if (key.equals("CRL")) {
				String[] p = { "http://crl.example/CertEnroll/testca2.crl" };
				ext[i].setContent(p);
			}
		}
		System.out.println(caDn);
		System.out.println(KeyTools.getBase64ByPriKey(caPrivateKey));
		template.setNotBefore(new Date());
		// The 120 here is the same value passed to DateUtil.addMonth below for the end date;
		// change both together when changing the lifetime.
		template.setNotAfter(120);
		template.setSubjectDN(caDn);
		String pubSt = X509Cert.getBase64ByPubKey(caPublicKey);
		// provider is a static field, so this assignment also applies to every later
		// X509CertFactory call in the same JVM.
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 120));
		FileUtil.savefile("c:/dcroot.cer", certStr, false);
	}

	/**
	 * Signs a server certificate. The issuer private key is decoded from a Base64 file rather than
	 * taken from a key store, while the subject key pair comes from the user key store opened
	 * above.
	 */
	public static void signServer() {

		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/user.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("user");
		String caPrivateKeyStr = FileUtil.getStrByFile("c:/priCATest.gfa");
		String caPublicKeyStr = FileUtil.getStrByFile("c:/pubCATest.gfa");
		PrivateKey caPrivateKey = KeyTools
				.getPriKeyByBASE64(caPrivateKeyStr);

		String caDn = "DC=testserver,CN=democa";
		System.out.println(caDn);
		KeyPair keyPair = keyApi.getKeyPair(1024);

		String dn = "CN=demo,DC=testserver";
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(168);
		PKICertTemplet template = PKICertTemplet
				.getAbsCertTemplet("c:/caServer.xml");
		template.setIssuerDn(caDn);
		template.setIssuerPri(caPrivateKey);
		ExtParas[] ext = template.getEx();
		// For UserID and SubjectAlternativeName, the extension's action is parsed as an index into
		// the template's '#'-separated OID flag string. For example, action "1" with flags "a#b#c"
		// sets the content to {oid, "b"}. A non-numeric action throws NumberFormatException, and
		// an index past the last field throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			if (key.equals("UserID")) {
				String con = ext[i].getAction();
				int val = Integer.parseInt(con);
				String[] vals = template.getOidFlag().split("#");
				String[] p = { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].getOid()==" + ext[i].getOid()
						+ "****" + vals[val]);
				ext[i].setContent(p);
			} else if (key.equals("SubjectAlternativeName")) {
				String con = ext[i].getAction();
				int val = Integer.parseInt(con);
				String[] vals = template.getOidFlag().split("#");
				String[] p = { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].SubjectAlternativeName()=="
						+ ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(p);
			}
		}
		template.setNotBefore(new Date());
		template.setNotAfter(60);
		template.setSubjectDN(dn);
		String pubSt = X509Cert.getBase64ByPubKey(keyPair.getPublic());
		X509CertFactory.provider = "BC";
		System.out.println(template);
		System.out.println(pubSt);
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 60));
		FileUtil.savefile("c:/server.cer", certStr, false);
	}
	
	/**
	 * Issues a server certificate for a PKCS#10 request. The subject DN and Base64 public key come
	 * from the map returned by P10Tool.readPKCS10, under the keys DN and PUB, and the signing key
	 * is the root key from the DCCA store.
	 */
	public static void signServerP10(String p10Path) {

		Map map = null;
		String p10 = "";
		try {
			p10 = FileUtil.getStrByFile(p10Path);
			map = P10Tool.readPKCS10(p10);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// for test
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/DCCA.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("root");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);
		
		String caDn = "DC=testserver,CN=democa";

		String dn = (String) map.get("DN");
		String pubSt = (String) map.get("PUB");
		System.out.println(dn);
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(168);
		PKICertTemplet template = PKICertTemplet
				.getAbsCertTemplet("c:/caServer.xml");
		template.setIssuerDn(caDn);
		template.setIssuerPri(caPrivateKey);
		ExtParas[] ext = template.getEx();
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			if (key.equals("UserID")) {
				String con = ext[i].getAction();
				int val = Integer.parseInt(con);
				String[] vals = template.getOidFlag().split("#");
				String[] p = { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].getOid()==" + ext[i].getOid()
						+ "****" + vals[val]);
				ext[i].setContent(p);
			} else if (key.equals("SubjectAlternativeName")) {
				String con = ext[i].getAction();
				int val = Integer.parseInt(con);
				String[] vals = template.getOidFlag().split("#");
				String[] p = { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].SubjectAlternativeName()=="
						+ ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(p);
			}
			// This is a separate if, not part of the else-if chain, so a CRL extension is still
			// checked after the UserID and SubjectAlternativeName tests and receives the fixed
			// distribution point.
			if (key.equals("CRL")) {
				String[] p = { "http://crl.example/CertEnroll/testca2.crl" };
				ext[i].setContent(p);
			}
		}
		template.setNotBefore(new Date());
		template.setNotAfter(60);
		template.setSubjectDN(dn);

		String caPublicKeyStr = X509Cert.getBase64ByPubKey(caPublicKey);
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 60));
		// Wrapping the returned string in BEGIN/END CERTIFICATE lines makes the saved file PEM
		// text; selfRoot and signServer save the string without these lines.
		String header = "-----BEGIN CERTIFICATE-----\n";
		String footer = "\n-----END CERTIFICATE-----";
		certStr = header + certStr + footer;
		FileUtil.savefile("c:/server.cer", certStr, false);
	}

	/**
	 * Issues an end-user certificate under the root key, using a key pair obtained from the same
	 * key store. It saves both a PKCS#12 file built by P12Util.genP12Byte and the bare certificate
	 * string.
	 */
	public static void signUser() {

		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/DCCA.key");
		PKIInit.setConfig(conf);
		KeyApi keyApi = KeyFactory.createKey("2#BC");
		keyApi.initializeKey();
		keyApi.openSession(0, "123456");
		keyApi.setName("root");
		PrivateKey caPrivateKey = keyApi.getPrivate(0);
		PublicKey caPublicKey = keyApi.getPublicKey(0);

		String caDn = "DC=testserver,CN=democa";
		System.out.println(caDn);

		KeyPair keyPair = keyApi.getKeyPair(1024);

		String dn = "DC=testserver,CN=USER1";
		BigInteger serialNumber = CodeGenUtil.genSerialNumber(168);
		PKICertTemplet template = PKICertTemplet
				.getAbsCertTemplet("c:/singlefield.xml");

		ExtParas[] ext = template.getEx();
		for (int i = 0; i < ext.length; i++) {
			String key = ext[i].getEnName();
			if (key.equals("UserID")) {
				String con = ext[i].getAction();
				int val = Integer.parseInt(con);
				String[] vals = template.getOidFlag().split("#");
				String[] p = { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].getOid()==" + ext[i].getOid()
						+ "****" + vals[val]);
				ext[i].setContent(p);
			} else if (key.equals("SubjectAlternativeName")) {
				String con = ext[i].getAction();
				int val = Integer.parseInt(con);
				String[] vals = template.getOidFlag().split("#");
				String[] p = { ext[i].getOid(), vals[val] };
				System.out.println("ext[i].SubjectAlternativeName()=="
						+ ext[i].getOid() + "****" + vals[val]);
				ext[i].setContent(p);
			}
			if (key.equals("CRL")) {
				String[] p = { "http://crl.example/CertEnroll/testca2.crl" };
				ext[i].setContent(p);
			}
		}

		template.setIssuerDn(caDn);
		template.setIssuerPri(caPrivateKey);
		System.out.println(caDn);
		template.setNotBefore(new Date());
		// 12 matches the month count passed to DateUtil.addMonth below; keep the two values in
		// step.
		template.setNotAfter(12);
		template.setSubjectDN(dn);

		String pubSt = X509Cert.getBase64ByPubKey(keyPair.getPublic());
		// The private key is encoded to Base64 because genP12Byte takes it as a string, alongside
		// the certificate string.
		String priSt = KeyTools.getBase64ByPriKey(keyPair.getPrivate());
		X509CertFactory.provider = "BC";
		String certStr = X509CertFactory.genX509CertStr(template, serialNumber,
				pubSt, DateUtil.addMonth(new Date(), 12));
		String p12Path = "c:/user.p12";
		P12Util p = new P12Util();
		FileUtil.savefile(p12Path, p.genP12Byte(priSt, certStr, "user", "user"), false);
		FileUtil.savefile("c:/user1.cer", certStr, false);
	}

	/**
	 * Builds a CRL that revokes one certificate. The issuer is the root certificate read from
	 * dcroot.cer, the revoked serial comes from demo.cer, and the revocation date is one month
	 * before now. CRLTool.genCRL receives the parallel arrays, the time value and the provider
	 * name, and the returned bytes are written to crl1.crl.
	 */
	public static void genCRL() {
		PrivateKey caPri = null;
		X509Certificate caCert = null;
		// certSerial and revokeTime are parallel arrays: index i of each describes the same
		// revoked certificate, so both must stay the same length.
		String[] certSerial = new String[1];
		Date[] revokeTime = new Date[1];
		String ca = FileUtil.getStrByFile("c:/dcroot.cer");
		caCert = X509Cert.x509CertByCertBin(ca);

		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		conf.setKeyStorePath("c:/DCCA.key");
		KeyApi CAKey = KeyFactory.createKey("2#BC");
		CAKey.initializeKey();
		String[] label = CAKey.getLabel();
		CAKey.openSession(0, "123456");
		CAKey.setName("root");
		caPri = CAKey.getPrivate(1024);
		
		byte []user=FileUtil.getBytesByFile("c:/demo.cer");
		X509Certificate cc=X509Cert.x509CertByCertBin(user);
		// The serial is passed as lowercase hexadecimal text without leading zeros; for example,
		// serial 255 becomes "ff".
		certSerial[0]=cc.getSerialNumber().toString(16);
		revokeTime[0] = DateUtil.addMonth(new Date(), -1);
		int time = 1; 
		System.out.println("caPri===" + caPri);
		System.out.println("caCert==" + caCert);

		byte[] ret = CRLTool.genCRL(caCert, caPri, certSerial, revokeTime,time,
				"BC");
		// Concatenating a byte[] prints its type and identity hash, not the CRL contents.
		System.out.println("ret"+ret);
		// savefile reports success as a boolean, which is printed on the next line.
		boolean saved=FileUtil.savefile("c:/crl1.crl", ret, false);
		System.out.println(saved);
	}

	public static void main(String[] args) {
		genCRL();
	}

}
