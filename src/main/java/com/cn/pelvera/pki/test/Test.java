/*
 * Reads the first entry of a PKCS#12 keystore and uses its certificate or private key with
 * P7Stream. One method writes an AES-128-CBC protected PKCS#7 file, and the other recovers data
 * from a PKCS#7 file. Only the data file path is passed in; every other path is fixed.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.p12.P12Util;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Random;

public class Test {

	private String p12File, pass;

	public Test(String p12File, String pass) {
		this.p12File = p12File;
		this.pass = pass;
	}

	public void genP7(String srcPath) {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		X509Certificate repCert = (X509Certificate) this.p12Cert();
		// signPri stays null, so the only key material passed in is the certificate from the p12
		// file.
		PrivateKey signPri = null;
		try {
			P7Stream.genP7withAES(signPri, repCert, P7EnvData.AES128_CBC,
					srcPath, "c:/lyd.p7");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void unP7(String desPath) {
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);
		PrivateKey pri = this.p12PriKey();
		System.out.println(pri);
		try {
			P7Stream.getData(pri, "c:/p7.p7", desPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public PrivateKey p12PriKey() {
		P12Util p12Util = new P12Util();
		KeyStore keyStore = p12Util.getKeyStore(p12File, pass);
		PrivateKey priKey = null;
		try {
			Enumeration aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				Object alias = aliases.nextElement();
				System.out.println(alias);
				// The loop stops after the first alias; the key is read with the literal password
				// 1234, while the pass field only opens the keystore.
				priKey = (PrivateKey) keyStore.getKey(alias.toString(), "1234"
						.toCharArray());
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return priKey;
	}

	public Certificate p12Cert() {
		P12Util p12Util = new P12Util();
		KeyStore keyStore = p12Util.getKeyStore(p12File, pass);
		// Stays null if the keystore has no aliases or getCertificate throws.
		Certificate repCert = null;
		try {
			Enumeration aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				Object alias = aliases.nextElement();
				repCert = keyStore.getCertificate(alias.toString());
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return repCert;
	}

	public static void main(String[] arg) {
		// Results of these calls are discarded, so main writes no output and touches no files.
		System.currentTimeMillis();
		System.currentTimeMillis();
		Random random = new Random();

		random.nextLong();
		random.nextLong();
		random.nextLong();
	}

}
