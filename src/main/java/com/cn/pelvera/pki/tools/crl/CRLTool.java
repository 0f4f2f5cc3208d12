/*
 * Builds and signs X.509 version 2 CRLs with Bouncy Castle's X509V2CRLGenerator. A signing
 * certificate supplies the issuer name and its private key signs the list. The boolean overload
 * takes caller-given reason codes and writes the DER CRL to a file. The byte[] overload uses
 * reason 1 for every entry, adds an Authority Key Identifier and returns the DER bytes, which
 * genCRLPem can wrap in PEM armour. main registers the Bouncy Castle provider before test runs,
 * because test asks genCRL for the "BC" provider by name.
 */
package com.cn.pelvera.pki.tools.crl;

import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.p12.P12Util;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;

import sun.misc.BASE64Encoder;

public class CRLTool {


	/**
	 * Returns false when reason, certSerial or signPri is null, when the two arrays differ in
	 * length, or when any step throws. reason[i] is paired with certSerial[i] by position.
	 */
	public static boolean genCRL(X509Certificate signCert, PrivateKey signPri,
			String crlFileName, String[] certSerial, int[] reason,
			int crlVaildDay) {
		if (null == reason || certSerial == null || signPri == null
				|| certSerial.length != reason.length) {
			return false;
		}
		X509V2CRLGenerator gen = new X509V2CRLGenerator();

		Date thisDate = new Date();
		// The multiplication starts from 24L, so it is done in long and cannot overflow int; 30
		// days gives 2,592,000,000 ms after now.
		Date nextDate = new Date(
				System.currentTimeMillis() + crlVaildDay * 24L * 60L * 60L
						* 1000L);
		gen.setThisUpdate(thisDate);
		gen.setNextUpdate(nextDate);
		try {
			gen.setIssuerDN(PrincipalUtil.getSubjectX509Principal(signCert));
			// Any signature algorithm whose name contains "md", such as MD5withRSA, is replaced
			// with SHA1WithRSA. Otherwise the CRL is signed with the same algorithm as the issuer
			// certificate.
			if (signCert.getSigAlgName().toLowerCase().indexOf("md") != -1) {
				gen.setSignatureAlgorithm("SHA1WithRSA");
			} else {
				gen.setSignatureAlgorithm(signCert.getSigAlgName());
			}


			// Null serials are skipped and the others are read as hex, so "1a" becomes 26. A
			// non-hex string throws and makes the method return false. Every entry's revocation
			// date equals thisUpdate.
			for (int i = 0; i < certSerial.length; i++) {
				if (certSerial[i] != null) {
					gen.addCRLEntry(new BigInteger(certSerial[i], 16),
							thisDate, reason[i]);
				}
			}
			X509CRL crl = gen.generate(signPri);
			FileUtil.savefile(crlFileName, crl.getEncoded(), false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @param signCert
	 *            签名证书，格式：X509Certificate
	 * @param signPri
	 *            签名密钥(私钥)
	 * @param certSerial
	 *            证书序列号(16进制)
	 * @param date
	 *            吊销时间
	 * @param crlVaildDay
	 *            吊销后crl的有效期(天)
	 * @param provider provider
	 * @return
	 */
	public static byte[] genCRL(X509Certificate signCert, PrivateKey signPri,
			String[] certSerial, Date[] date, int crlVaildDay, String provider) {
		if (certSerial == null || signPri == null) {
			return null;
		}
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		// thisUpdate comes from DateUtil.addHour with -1 on the current time, while nextUpdate
		// below is counted from the current time.
		Date thisDate = DateUtil.addHour(new Date(), -1);
		Date nextDate = new Date(
				System.currentTimeMillis() + crlVaildDay * 24L * 60L * 60L
						* 1000L);
		gen.setThisUpdate(thisDate);
		gen.setNextUpdate(nextDate);
		try {
			gen.setIssuerDN(PrincipalUtil.getSubjectX509Principal(signCert));
			if (signCert.getSigAlgName().toLowerCase().indexOf("md") != -1) {
				gen.setSignatureAlgorithm("SHA1WithRSA");
			} else {
				gen.setSignatureAlgorithm(signCert.getSigAlgName());
			}
			// date[i] is read for each non-null certSerial[i], so date must be at least as long as
			// certSerial. A shorter array throws and the method returns null.
			for (int i = 0; i < certSerial.length; i++) {
				if (certSerial[i] != null) {
					// reason code 1: key compromise
					gen.addCRLEntry(new BigInteger(certSerial[i], 16),
							date[i], 1);
				}
			}
			// The non-critical extension is built from the issuer's public key, which lets a
			// verifier match the CRL to its signing key.
			gen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
					new AuthorityKeyIdentifierStructure(signCert.getPublicKey()));
			// The named provider, e.g. "BC", must already be registered with Security, or generate
			// throws and null is returned.
			X509CRL crl = gen.generate(signPri, provider);
			return crl.getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null input gives "". The header and footer match the ones X509CRLParse.getX509CRL(String)
	 * searches for, so its output can be parsed back.
	 */
	public static String genCRLPem(byte[] crl) {
		if (crl == null) {
			return "";
		}
		String re = new BASE64Encoder().encode(crl);
		StringBuffer buffer = new StringBuffer(2048);
		buffer.append("-----BEGIN X509 CRL-----\n");
		buffer.append(re);
		buffer.append("\n-----END X509 CRL-----");
		return buffer.toString();
	}

	public void test() {
		String pass = "MQM672";

		String keystorefile = "c:/MQM672.p12";
		String alias = "";
		P12Util p12 = new P12Util();
		KeyStore keystore = p12.getKeyStore(keystorefile, pass);
		try {
			// Only the keystore's first alias is used, and the same password opens both the store
			// and the key. Failures are printed and the method carries on with whatever was
			// loaded.
			Enumeration<String> aliasEnum = keystore.aliases();
			alias = aliasEnum.nextElement();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		X509Certificate issuercert = null;
		PrivateKey issuerkey = null;
		try {
			issuercert = (X509Certificate) keystore.getCertificate(alias);
			issuerkey = (PrivateKey) keystore.getKey(alias, pass.toCharArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		byte[] bytes = FileUtil.getBytesByFile("c:/ccc.cer");
		X509Certificate cert = X509Cert.x509CertByCertBin(bytes);

		// toString(16) gives the hex form that genCRL reads back with radix 16; the CRL is valid
		// for 24 days.
		byte[] dd = genCRL(issuercert, issuerkey, new String[] { cert
				.getSerialNumber().toString(16) }, new Date[] { new Date() }, 24,
				"BC");
		FileUtil.savefile("c:\\ccc.crl", dd, false);
	}

	public static void main(String[] arg) {
		Provider BC = new BouncyCastleProvider();
		Security.addProvider(BC);
		new CRLTool().test();
	}
}
