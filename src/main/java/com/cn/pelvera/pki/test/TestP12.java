/*
 * Reads a PKCS#12 file into a KeyStore and takes the certificate and private key of its first
 * alias. main installs a new PKIConfig with a key-store path in the shared PKIInit holder, then
 * calls loadP12. loadP12 needs the BouncyCastle "BC" provider to be registered already, and it
 * uses the file password for both the store and the key. readPfx reads a file the same way through
 * the default PKCS12 provider. It then Base64-encodes the key and certificate and passes them to
 * P12Util.genP12.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.p12.P12Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Enumeration;

import sun.misc.BASE64Encoder;

public class TestP12 {

	public static void main(String[] args) {
		TestP12 test = new TestP12();
		PKIConfig conf = new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		try {
			String pkcs7path = "g:/12.p12";
			String passwd = "ec256";
			test.loadP12(pkcs7path, passwd);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 读取PKCS12文件中的证书和私钥
	 * 
	 * @param fileName PKCS12文件路径
	 * @param passwd 文件口令
	 * @throws Exception
	 */
	public void loadP12(String fileName, String passwd) throws Exception {
		String keyalias = "";
		File fPkcs12 = null;

		// A null fileName leaves fPkcs12 null, and the FileInputStream constructor then throws
		// NullPointerException.
		if (fileName != null) {
			fPkcs12 = new File(fileName);
		}

		InputStream pIn = new FileInputStream(fPkcs12);
		KeyStore keyStore = null;
		try {
			// Nothing in this class registers BC, so a caller must add it to Security beforehand;
			// without it, this check throws a plain Exception before getInstance is reached.
			if (Security.getProvider("BC") == null) {
				throw new Exception(" 不能Load入BouncyCastle! ");
			}

			keyStore = KeyStore.getInstance("PKCS12", "BC");
		} catch (KeyStoreException e1) {
			throw new Exception(" 不能正确解释pfx文件! ");
		} catch (NoSuchProviderException e2) {
			throw new Exception(" Security Provider配置有误! ");
		}
		// A load failure is only printed. The aliases call below then throws
		// KeyStoreException, because the keystore was never initialized.
		try {
			keyStore.load(pIn, passwd.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pIn.close();
		}
		// 取第一个条目
		keyalias = keyStore.aliases().nextElement();

		// The certificate and the key are both read under that one alias, and the key is unlocked
		// with the same password as the store.
		Certificate pubkey = keyStore.getCertificate(keyalias);

		PrivateKey prikey = (PrivateKey) keyStore.getKey(keyalias, passwd.toCharArray());
		
	}
	
	public void readPfx()
	{
		String KEYSTORE_FILE = "e:/12.p12";
		String KEYSTORE_PASSWORD = "1KB93S";
		String KEYSTORE_ALIAS = "ec256";
		PKIConfig config = new PKIConfig();
		PKIInit.setConfig(config);
		try{
			KeyStore ks =KeyStore.getInstance("PKCS12");
			FileInputStream fis=new FileInputStream(KEYSTORE_FILE);
			char[] nPassword = null;
	
			// A null or blank password becomes a null char array, and KeyStore.load then skips its
			// integrity check.
			if ((KEYSTORE_PASSWORD == null) || KEYSTORE_PASSWORD.trim().equals(""))
			        nPassword = null;
			else
			        nPassword = KEYSTORE_PASSWORD.toCharArray();
	
			ks.load(fis, nPassword);
			fis.close();
			
			System.out.println("keystore type="+ks.getType());
			
			        // take the first alias in the keystore
			Enumeration aliases = ks.aliases();
			String keyAlias = null;
			if (aliases.hasMoreElements()) {
			              keyAlias = (String)aliases.nextElement();
			              System.out.println("alias=[" + keyAlias + "]");
			}
			PrivateKey prikey = (PrivateKey) ks.getKey(keyAlias, nPassword);
			Certificate cert = ks.getCertificate(keyAlias);
		
			BASE64Encoder encoder_b64_prikey = new BASE64Encoder();
			String b64pri = encoder_b64_prikey.encode(prikey.getEncoded());
			BASE64Encoder encoder_b64_cert = new BASE64Encoder();
			String b64cert = encoder_b64_cert.encode(cert.getEncoded());
			P12Util getp12= new P12Util();
			getp12.genP12(b64pri, new String[]{b64cert}, "AKCA", "5ZG350");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
