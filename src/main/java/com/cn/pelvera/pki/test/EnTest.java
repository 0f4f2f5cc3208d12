/*
 * Loads a certificate, a public key and a private key from a key store built by KeyFactory, then
 * encrypts a short string with the public key and decrypts it with the private key through
 * DissymFactory. It also prints the encoded public key both from the key and from the certificate,
 * for comparison.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import sun.misc.BASE64Encoder;

/**
 * 使用公私密钥加密和解密.
 */
public class EnTest {
	private String keyName;
	private String pass;

	public EnTest(String keyName,String pass) {
		this.keyName = keyName;
		this.pass = pass;
	}

	/**
	 * Each accessor opens its own KeyApi session, selects keyName, reads the signature-usage item
	 * and closes the store in finally; on any exception it returns null.
	 */
	public X509Certificate keyCert() {
		KeyApi key2 = KeyFactory.createKey("1#gfasealpkcs11");
		try {
			key2.initializeKey();
			String[] s = key2.getLabel();
		    key2.openSession(0, "1234");
			s = key2.getLabel();
		    // The loop exits after its first pass, so setName runs once, and only if getLabel
		    // returned at least one label; with none, the item is read with no name set.
		    for (int i = 0; i < s.length; i++) {
				key2.setName(this.keyName);
				break;
			}
			X509Certificate cert = key2.getCertificate(KeyApi.KEYUSAGE_SIGNATURE);
			
			return cert;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			key2.finalizeKey();
		}
	}

	public PublicKey keyPub() {
		KeyApi key2 = KeyFactory.createKey("1#gfasealpkcs11");
		try {
			key2.initializeKey();
			String[] s = key2.getLabel();
		    key2.openSession(0, "1234");
			s = key2.getLabel();
		    for (int i = 0; i < s.length; i++) {
				key2.setName(this.keyName);
				break;
			}
			PublicKey pub = key2.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE);
			
			return pub;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			key2.finalizeKey();
		}
	}

	public PrivateKey keyPri() {
		KeyApi key2 = KeyFactory.createKey("1#gfasealpkcs11");
		try {
			key2.initializeKey();
			String[] s = key2.getLabel();
		    key2.openSession(0, "1234");
			s = key2.getLabel();
		    for (int i = 0; i < s.length; i++) {
				key2.setName(this.keyName);
				break;
			}
			PrivateKey prikey = key2.getPrivate(KeyApi.KEYUSAGE_SIGNATURE);
			
			return prikey;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			key2.finalizeKey();
		}
	}

	public void t() {
	    PKIConfig conf = new PKIConfig();
	    // The configuration must be set before any KeyFactory or DissymFactory work below.
	    PKIInit.setConfig(conf);
		
	    DissymFactory f = new DissymFactory();
	    // keyPub is called three times and keyCert twice, each call reopening the store; a null
	    // result from any of them throws NullPointerException.
	    byte[] en = f.encode(keyPub(), "lyd".getBytes());
	    System.out.println("***"+keyPub().getEncoded().length+"***");
	    System.out.println(new BASE64Encoder().encode(keyPub().getEncoded()));
	    System.out.println("********************************************");
	    System.out.println("**"+keyCert().getPublicKey().getEncoded().length+"**");
	    System.out.println(new BASE64Encoder().encode(keyCert().getPublicKey().getEncoded()));
		    
	    byte[] k = f.decode(keyPri(), en);
	    System.out.println(new String(k));

	}

	public static void main(String[] arg){
		EnTest t = new EnTest("raManager","1234");
		t.t();
	}
}
