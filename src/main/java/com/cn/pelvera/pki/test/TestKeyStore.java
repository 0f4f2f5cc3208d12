/*
 * Round-trips data through a file key store selected by KeyFactory.KEYSTORE. The store path is set
 * on a PKIConfig, the config is installed, and only then is the key created and opened with a
 * password. The entry "root" then encrypts and decrypts a fixed string, and signs it and checks
 * the signature, always passing 0 as the int argument.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

import java.security.PublicKey;

public class TestKeyStore {

	public static void main(String[] args) {
		TestKeyStore test = new TestKeyStore();
		test.keyStore();
	}
	private void keyStore() {
		try {
			String fileName="E:\\server.keystore";
			String alias="root";
			String in="tester@mail.example454254265653765337";

			PKIConfig conf = new PKIConfig();
			// The path is set on the config before the config is installed and before the key is
			// created.
			conf.setKeyStorePath(fileName);
			PKIInit.setConfig(conf);
			KeyApi key2 = KeyFactory.createKey(KeyFactory.KEYSTORE);
			key2.initializeKey();
			key2.openSession(0, "123456");
			key2.setName(alias);

			PublicKey pk = key2.getPublicKey(0);
			System.out.println(" ------------- 加解密 ------------");
			// Encrypts with the public key of the "root" entry, then decrypts with the same entry,
			// so the output should match the input string.
			byte[] enout = key2.encrypt(in.getBytes(), pk);
			System.out.println(" ----- 加密----- "+new String(enout));
			byte[] deout = key2.decrypt(enout, 0);
			System.out.println(" ----- 解密----- "+new String(deout));
			System.out.println("\n ------------- 签名 ------------");
			byte[] signout=key2.sign(in.getBytes(), 0);
			System.out.println(" --------------- "+new String(signout));
			System.out.print(" ------------- 验证 ------------");
			// The public key is read again here rather than reusing pk; the result prints true
			// only when the signature matches the input bytes.
			boolean isOK = key2.verify(key2.getPublicKey(0),signout,in.getBytes());
			System.out.println(isOK);
			key2.closeSession(0);
			key2.finalizeKey();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
