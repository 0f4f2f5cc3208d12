/*
 * Runs a scripted pass over a key device created by KeyFactory from the id "3#DatechCrypto". It
 * opens one session on slot 0 with an empty password. It then signs and verifies, encrypts and
 * decrypts, round-trips a symmetric key and generates a 2048 pair, switching the key name with
 * setName before each group of steps. Results print to standard output with OK or FAILED markers.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public class TestDA {
	public static void main(String[] args) {
		TestDA Test =new TestDA();
		Test.dajce();
	}

	public void dajce() {
		// One fixed input is reused for signing, verification and the symmetric round trip.
		String in ="gjfdgtrygtrijhfg;lhgfhbgfkhjgfkhjsklfjhfdsleroktepoti430gj 490368456540968fdgjj2jpeatk'rgevklj4p-03dgjkoe=-t3=-9456tkjgl'dgkepiyt";
		PKIConfig conf = new PKIConfig();		
		// The config is installed before KeyFactory.createKey is called.
		PKIInit.setConfig(conf);
		try {
			KeyApi da = KeyFactory.createKey("3#DatechCrypto");
			da.initializeKey();
			da.getLabel();
			da.openSession(0, "");
			System.out.println(" 初始化DA加密机......... OK ");
			da.setName("RsaKeyOne");
			// The same number 1024 goes to getKeyPair, getPublicKey, sign and decrypt while the
			// name is "RsaKeyOne" or "RsaKey2".
			KeyPair k=da.getKeyPair(1024);
			System.out.println(k.getPrivate()+"**");
			PublicKey pub=da.getPublicKey(1024);
			System.out.println(" PublicKey "+new String(pub.getEncoded()));
			System.out.println(" 得到公钥......... OK ");
			byte[] out = da.sign(in.getBytes(), 1024);
			System.out.println(" sign "+new String(out));
			System.out.println(" 签名......... OK ");
			boolean isOK = da.verify(pub, out, in.getBytes());
			System.out.println(" verify "+isOK);
			if(isOK){
				System.out.println(" 验证签名......... OK ");
			}else{
				System.out.println(" 验证签名......... FAILED ");
			}
			da.setName("RsaKey2");
			// Encrypts with the public key read under "RsaKey2" and decrypts under the same name;
			// the check passes only if the decrypted text is exactly "ok".
			byte[] enout = da.encrypt("ok".getBytes(),da.getPublicKey(1024));
			System.out.println(" encrypt "+new String(enout));
			byte[] deout = da.decrypt(enout, 1024);
			System.out.println(" decrypt "+new String(deout));
			if(new String(deout).equals("ok")){
				System.out.println(" 加解密....... OK");
			}else{
				System.out.println(" 加解密....... FAILed");
			}
			da.setName("RsaKey0");
			// The key matches the configured DESede cipher; TripleDES keys carry 168 effective bits.
			SecretKey key = da.getSecretKey("DESede", 168);
		
			System.out.println(" SecretKey "+key);
			System.out.println(" 产生对称密钥......... OK ");
			byte[] symout=da.symEncrypt(in.getBytes(), key);
			System.out.println(" symEncrypt "+new String(symout));
			System.out.println(" 对称加密......... OK ");
			byte[] jmout=da.symDecrypt(symout, key);
			System.out.println(" symDecrypt "+new String(jmout));
			System.out.println(" 对称解密......... OK ");
			da.setName("RsaKey0");
			KeyPair kpr=da.getKeyPair(2048);
			System.out.println(" genDAKeyPair "+kpr.toString());
			System.out.println(" 产生新的密钥对......... OK ");
			// Reached only when no earlier step threw; there is no finally block, so after an
			// exception neither closeSession nor finalizeKey runs.
			da.closeSession(0);
			da.finalizeKey();
		} catch (Exception ex) {
			ex.printStackTrace();

		} 

	}
	/**
	 * Reads the 2048 public and private keys stored under "RsaKey11" and prints them; finalizeKey
	 * runs in finally whether or not a step failed.
	 */
	public void sss(){
		KeyApi key = KeyFactory.createKey("3#DatechCrypto");
		PublicKey pub = null;
		PrivateKey  pri =null;
		boolean isRight=true;
		try {

			key.initializeKey();
			key.getLabel();
			key.openSession(0, "");
			
			key.setName("RsaKey11");
			pub = key.getPublicKey(2048);
			System.out.println("========== " + pub);
			pri=key.getPrivate(2048);
			System.out.println("========== " + pri);
			key.closeSession(0);
		
		} catch (Exception ex) {
			isRight=false;
			System.out.println("========== ");
			ex.printStackTrace();

		} finally {
			System.out.println("+++++++++++ ");
			key.finalizeKey();
			if(!isRight) return ;

		}

	}	
}
