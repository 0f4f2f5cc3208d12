/*
 * Exercises a JCE provider end to end: RSA key pair generation, signing and verifying, symmetric
 * encrypt/decrypt round trips, and wrapping a symmetric key under RSA. Each case prints ok or
 * fail, and each test prints a summary. test1 fills keyarray, and test2, test3 and test5 read it
 * by index, so main must run test1 first. A slot that test1 left null makes those later tests
 * throw for that key and report failure. Every lookup names the provider explicitly, so it has to
 * be registered first, which test1 does.
 */
package com.cn.pelvera.pki.test;

import com.datech.jce.provider.DatechCrypto;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignedObject;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class DAJCEFullTest {
	/**
	 * Parallel arrays: entry i of randomName, randomPriv, keyType, keyPriv and keyLength together
	 * describe the i-th key pair. For example, i=6 draws from random source RsaKey19 to build a
	 * 1024-bit RSA pair. randomName also serves as the label the later tests print.
	 */
	String[] randomName = {"RsaKey0", "RsaKey0", "RsaKey1", "RsaKey2", "RsaKey3", "RsaKey4", "RsaKey19", "DevRandom", "DevRandom"};
	String[] randomPriv = {"DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto"};
	String[] keyType = {"RSA", "RSA", "RSA", "RSA", "RSA", "RSA", "RSA", "RSA", "RSA"};
	String[] keyPriv = {"DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto", "DatechCrypto"};
	int[] keyLength = {1024, 1024, 1024, 1024, 1024, 1024, 1024, 1024, 1024};
	/**
	 * Sized from randomName, so adding a row to the arrays above extends it; test1 fills it, and
	 * test2, test3 and test5 read it at the same index.
	 */
	KeyPair[] keyarray = new KeyPair[randomName.length];

	public static void main(String[] args) {
		DAJCEFullTest tt = new DAJCEFullTest();
		tt.test1();
		tt.test2();
		tt.test3();
		tt.test4();
		tt.test5();
	}
	
	public void test1(){
		int i;
		int error = 0;
		Provider provider = new DatechCrypto();
		
		// Makes the named lookups below resolve; addProvider returns -1 and changes nothing if a
		// provider of that name is already installed, so the repeat registrations in test3 and
		// genKeyPair are harmless.
		Security.addProvider(provider);
		try {
			System.out.println("产生RSA密钥对测试.");
			for (i=0; i<randomName.length; i++){
				System.out.print("Create "+randomName[i]+":" + keyPriv[i] + " " + keyType[i] + " " + keyLength[i] + " " + " ... ");
				// An unknown source name throws here and reaches the outer handler, which stops
				// all remaining keys; a failure inside genKeyPair only marks this key.
				SecureRandom secureRandom = SecureRandom.getInstance(randomName[i], randomPriv[i]);
				
				KeyPairGenerator pg = KeyPairGenerator.getInstance(keyType[i], keyPriv[i]); 
				pg.initialize(keyLength[i], secureRandom); 
				KeyPair kr = null;
				try{
					kr = pg.genKeyPair(); 
					if (kr == null) {
						error = 1;
						System.out.println("fail！");
					} else {
						keyarray[i] = kr;
						
						System.out.print(" keyarray[" + i + "] ... ");
						System.out.println("ok！");
					}
				}catch(Exception ex){
					error = 1;
					System.out.println("fail！");
					ex.printStackTrace();
				}
			}
		} catch (Exception es) {
			error = 1;
			System.out.println("fail！");
			es.printStackTrace();
		}
		// error is never reset in the loop, so a single failed key makes the whole test report
		// failure.
		if (error == 0) System.out.println("测试成功！");
		else {
			System.out.println("--->测试失败！！！");
		}
	}
	
	/**
	 测试签名、验证操作正确性。新建SignedObject对象，利用其内部
	 的签名、验证功能操作
	 */
	public void test2(){
		// Each digest prefix is joined to the key algorithm; with an RSA key, SHA1 requests
		// "SHA1/RSA".
		String[] signAlg = new String[]{"SHA1", "MD5", "MD2"};
		
		int error = 0;
		int fail = 0;
		try {
			System.out.println("签名、验证操作测试_____方式1： ");
			
			for (int i=0; i<randomName.length;i++) {

				System.out.print("Key Name: " + randomName[i] + " ... ");
				// error is reset per key and drives the per-key ok/fail line, while fail stays set
				// across keys and drives the final summary.
				error = 0;
				for (int k=0; k<signAlg.length; k++) {
					try {
						// If test1 left this slot null, a NullPointerException is thrown here and
						// caught below as a failure for this digest.
						PrivateKey pk = keyarray[i].getPrivate();
						Signature tSig = Signature.getInstance(signAlg[k] + "/" + pk.getAlgorithm(), "DatechCrypto");
						// SignedObject serializes the string, initializes tSig with pk and signs
						// the serialized bytes.
						SignedObject sigObj = new SignedObject("test obj", pk, tSig);
						
						PublicKey pubKey = keyarray[i].getPublic();
						// The verifier is built from the algorithm name stored in the signed
						// object, so signing and verifying request the same name.
						Signature sSig = Signature.getInstance(sigObj.getAlgorithm(), "DatechCrypto");
						// verify reports a mismatch by returning false rather than throwing, hence
						// the explicit check.
						boolean tb = sigObj.verify(pubKey, sSig);
						if (!tb){
							fail = 1;
							error = 1;
						}
					} catch (Exception es) {
						fail = 1;
						error = 1;
						System.out.println("fail！");
						es.printStackTrace();
					}
				}
				if (error == 0) System.out.println("ok！");
				else System.out.println("fail！");
			}
			
		} catch (Exception es) {
			fail = 1;
			error = 1;
			System.out.println("fail！");
			es.printStackTrace();
		}
		if (fail == 0) System.out.println("测试成功！");
		else {
			System.out.println("--->测试失败！！！");
		}
	}

	/**
	 测试签名、验证操作正确性。
	 */
	public void test3(){
		Provider provider = new DatechCrypto();
		Security.addProvider(provider);
		String[] signAlg = new String[]{"SHA1", "MD5", "MD2"};
		
		int error = 0;
		int fail = 0;
		try {
			System.out.println("签名、验证操作测试_____方式2： ");
			
			for (int i=0; i<randomName.length; i++) {
				System.out.println("Key Name: " + randomName[i] + " ... ");
				error = 0;
				for (int k=0; k<signAlg.length; k++) {
					try {
						PrivateKey pk = keyarray[i].getPrivate();
						// Uses the "SHA1withRSA" naming form instead of the slash form of test2,
						// and drives Signature directly through initSign, update and sign.
						Signature tSig = Signature.getInstance(signAlg[k] + "with" + pk.getAlgorithm(), "DatechCrypto");
						System.out.println("Alg Name: " + signAlg[k] + "with" + pk.getAlgorithm());
						tSig.initSign(pk);
						tSig.update("test".getBytes());
						byte[] signed = tSig.sign();
						
						PublicKey pubKey = keyarray[i].getPublic();
						// A separate instance verifies the same "test" bytes with the public half
						// of the same pair.
						Signature sSig = Signature.getInstance(signAlg[k] + "with" + pk.getAlgorithm(), "DatechCrypto");
						sSig.initVerify(pubKey);
						sSig.update("test".getBytes());
						boolean tb = sSig.verify(signed);
						if (!tb){
							fail = 1;
							error = 1;
						}
					} catch (Exception es) {
						fail = 1;
						error = 1;
						System.out.println("fail！");
						es.printStackTrace();
					}
				}
				if (error == 0) System.out.println("ok！");
				else System.out.println("fail！");
			}
			
		} catch (Exception es) {
			fail = 1;
			error = 1;
			System.out.println("fail！");
			es.printStackTrace();
		}
		if (fail == 0) System.out.println("测试成功！");
		else {
			System.out.println("--->测试失败！！！");
		}
	}
	
	public void test4(){
		
		// enAlg, enLen and enProc are indexed together: entry j gives the key generator, its key
		// size and the cipher transformation.
		String[] enAlg = new String[]{	"DES", "DES", "DES", "DES", "TripleDES", "TripleDES", "TripleDES", "TripleDES",
										"SSF33", "SDBI", "SSF33", "SSF33", "SSF33", "SSF33"};
		int[] enLen = new int[]{	56, 56, 56, 56, 168, 168, 168, 168, 
									128, 128, 128, 128, 128, 128};
		String[] enProc = new String[]{	"DES/ECB/PKCS5Padding", "DES/CBC/PKCS5Padding", "DES/CFB/PKCS5Padding", "DES/OFB/PKCS5Padding", "TripleDES/ECB/PKCS5Padding", "TripleDES/CBC/PKCS5Padding", 
										"TripleDES/CFB/PKCS5Padding", "TripleDES/OFB/PKCS5Padding",
										"SSF33", "SDBI", "SSF33AllMode/ECB/PKCS5Padding", "SSF33AllMode/CBC/PKCS5Padding", "SSF33AllMode/CFB/PKCS5Padding", "SSF33AllMode/OFB/PKCS5Padding"};
		int j;
		int error = 0;
		System.out.println("对称加密，解密测试.");
		try {
			SecureRandom sr = SecureRandom.getInstance("DevRandom", "DatechCrypto");
			for (j=0; j<enAlg.length; j++){
				System.out.println("Symmetry Cipher Algorithm: " + enAlg[j] + "  Encrypt Mode: " + enProc[j] + " ... ");
				KeyGenerator skg = KeyGenerator.getInstance(enAlg[j], "DatechCrypto");
				skg.init(enLen[j], sr);
				SecretKey key = skg.generateKey();
				Cipher cie = Cipher.getInstance(enProc[j], "DatechCrypto");
				// No parameters are passed, so in feedback modes the cipher chooses its own IV
				// from sr, and decryption must fetch that IV below.
				cie.init(Cipher.ENCRYPT_MODE, key, sr);
				// With DES/ECB/PKCS5Padding the 2 bytes of "ok" pad out to one 8-byte block.
				byte[] conts = cie.doFinal("ok".getBytes());
				Cipher cid = Cipher.getInstance(enProc[j], "DatechCrypto");
				byte[] ivspec = cie.getIV();
				AlgorithmParameterSpec params = null;
				// getIV returns null for modes without an IV, such as ECB; params then stays null
				// and decryption is initialized without parameters.
				if (ivspec != null)
					params = new IvParameterSpec(ivspec);
				cid.init(Cipher.DECRYPT_MODE, key, params, sr);

				byte[] jms = cid.doFinal(conts);
				String qts = new String(jms);
				// Both the encoding and the decoding of "ok" use the platform default charset, so
				// the comparison is consistent.
				if (qts.equals("ok")) System.out.println("ok！");
				else {
					error = 1;
					System.out.println("fail！");
				}
			}
		} catch (Exception es) {
			error = 1;
			System.out.println("fail！");
			es.printStackTrace();
		}
		if (error == 0) System.out.println("测试成功！");
		else {
			System.out.println("--->测试失败！！！");
		}
	}
	
	public void test5(){
		
		String[] enAlg = new String[]{	"DES"};
		int[] enLen = new int[]{	56};
		String[] enProc = new String[]{	"DES/ECB/PKCS5Padding"};
		int j;
		int error = 0;
		KeyStore ksr = null;
		
		System.out.println("密钥封装、解封测试.");

		for (int k=0; k<randomName.length; k++) {
			System.out.print("Key Name: " + randomName[k] + " ... ");
			for (j=0; j<enAlg.length; j++){
				try {
					PublicKey pubKey = keyarray[k].getPublic();
					// For an RSA public key this requests the transformation "RSA", used here to
					// wrap the symmetric key.
					Cipher cp = Cipher.getInstance(pubKey.getAlgorithm(), "DatechCrypto");
					SecureRandom wasr = SecureRandom.getInstance("DevRandom", "DatechCrypto");
					cp.init(Cipher.WRAP_MODE, pubKey, wasr);
					SecureRandom sr = SecureRandom.getInstance("DevRandom", "DatechCrypto");
	
					KeyGenerator skg = KeyGenerator.getInstance(enAlg[j], "DatechCrypto");
					skg.init(enLen[j], sr);
					SecretKey key = skg.generateKey();
	
					Cipher cie = Cipher.getInstance(enProc[j], "DatechCrypto");
					cie.init(Cipher.ENCRYPT_MODE, key, sr);
					byte[] conts = cie.doFinal("ok".getBytes());
					// Wraps the secret key under the public key; only the private key of the same
					// pair recovers it.
					byte[] keyCont = cp.wrap(key);
	
					PrivateKey PriKey = keyarray[k].getPrivate();
					Cipher cp1 = Cipher.getInstance(PriKey.getAlgorithm(), "DatechCrypto");
					// The same random source that served for wrapping is reused for unwrapping.
					cp1.init(Cipher.UNWRAP_MODE, PriKey, wasr);
					// Rebuilds a secret key of algorithm enAlg[j] from the wrapped bytes.
					Key unkey = cp1.unwrap(keyCont, enAlg[j], Cipher.SECRET_KEY);
	
					Cipher cid = Cipher.getInstance(enProc[j], "DatechCrypto");
					// ECB takes no IV, so the unwrapped key alone is enough to decrypt conts.
					cid.init(Cipher.DECRYPT_MODE, unkey, sr);
					byte[] jms = cid.doFinal(conts);
					String qts = new String(jms);
					if (qts.equals("ok")) {
						System.out.println("ok！");
					}
					else {
						error = 1;
						System.out.println("fail！");
					}
				} catch (Exception es) {
					error = 1;
					System.out.println("fail！");
					es.printStackTrace();
				}
			}
		}
		if (error == 0) System.out.println("测试成功！");
		else {
			System.out.println("--->测试失败！！！");
		}
	}


	/**
	 * Builds one RSA pair from the named random source; any exception is printed and null is
	 * returned, so callers must check for null.
	 */
	public KeyPair genKeyPair(int keyleng, String keynum){
	    try {
			System.out.println("产生'"+keynum+"'号密钥对.");
			Provider provider1 = new DatechCrypto();
			Security.addProvider(provider1);

			SecureRandom secureRandom = SecureRandom.getInstance(keynum, "DatechCrypto");

			KeyPairGenerator pg = KeyPairGenerator.getInstance("RSA", "DatechCrypto"); 
			pg.initialize(keyleng, secureRandom); 
			KeyPair kr = pg.genKeyPair();
			System.out.println("ok");

			return kr;
	    } catch (Exception es) {
			es.printStackTrace();
			return null;
	    }

	}

}
