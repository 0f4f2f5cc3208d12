/*
 * Manual checks of device keys obtained through KeyFactory, of certificate loading, and of the
 * SignFactory and DissymKeyAlg helpers. Six methods install a default PKIConfig in the shared
 * PKIInit holder. The three device methods, seal, epass and hbpkcs11, share one call order on
 * their KeyApi: initializeKey, getLabel, openSession, setName, the key work, closeSession, and
 * finalizeKey in a finally block; seal also calls removeAll just before setName. testsw loads a
 * certificate through getCertFromFile and checks a fixed Base64 signature with testVerify.
 * keystoreencryt encrypts text with a JKS entry's public key and decrypts it with the matching
 * private key. testHB, the only method main calls, signs and verifies with a freshly generated
 * pair.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.key.keystore.SoftKey;
import com.cn.pelvera.pki.tools.alg.dissym.DissymKeyAlg;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.util.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class TestSeal {

	/**
	 * The signature usage is used for generation, signing and the public-key lookup alike.
	 */
	public void seal(String ps){
		 PKIConfig conf = new PKIConfig();
		 PKIInit.setConfig(conf);

	    String src =
	      "111gfdafdagfadgfdagafdgadffdgadfg111111okgdjhgjgjghjeedghjdhgjdghjdgytuyt8u867846876864684utydyhdhghhgfhsfhsfhshsffhsfhsfhcvnbxgn1234567890asdfghtj";
		 KeyApi key = KeyFactory.createKey("gfasealpkcs11");
		 try{
		 key.initializeKey();
		 key.getLabel();
		        key.openSession(0, "1234");
		        key.removeAll();
		        key.setName("pelvera");

		        key.generateKeyPair(KeyApi.KEYUSAGE_SIGNATURE);
		        byte[] out = key.sign(src.getBytes(), KeyApi.KEYUSAGE_SIGNATURE);
		        System.out.println(" ------------ "+ new String(out));

		        // The public key is read back from the same KeyApi, so signing and verifying both
		        // go through this device object.
		        boolean isOK = key.verify(key.getPublicKey(KeyApi.KEYUSAGE_SIGNATURE), out, src.getBytes());
		        System.out.println("------- "+ isOK);
		        key.closeSession(0);
		 } catch (Exception e1) {
		        e1.printStackTrace();
		        return;
		 }
		 finally {
		        // The return in the catch block still runs this finally, so finalizeKey runs on
		        // success and on failure, while closeSession is skipped whenever an earlier step
		        // throws.
		        key.finalizeKey();
		 }
	}
	public void epass(String ps){
		 PKIConfig conf = new PKIConfig();
		 PKIInit.setConfig(conf);

		 // Reads the pair with getKeyPair(2) and writes its private key under the signature usage.
		 KeyApi key = KeyFactory.createKey("ep1pk111");
		 try{
		 key.initializeKey();
		 key.getLabel();
		        key.openSession(0, ps);
		        key.setName("gfa");
		        KeyPair kpr = key.getKeyPair(2);
		        PrivateKey prikey = kpr.getPrivate();
		        key.setPrivateKey(KeyApi.KEYUSAGE_SIGNATURE, prikey);
		        key.closeSession(0);
		 } catch (Exception e1) {
		        e1.printStackTrace();
		        return;
		 }
		 finally {
		        key.finalizeKey();
		 }

	}
	public void hbpkcs11(String ps){
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);

		KeyApi key = KeyFactory.createKey("HBPKCS11");
		System.out.println("222222222");
		try{
			key.initializeKey();
			System.out.println("33333333");
			String[] label = key.getLabel();
			// An empty label array throws ArrayIndexOutOfBoundsException here, and the catch
			// prints it before any session is opened.
			System.out.println("4444444"+label[0]);
			key.openSession(0, ps);
			key.setName("gfags pelvera's VeriSign, Inc. ID");
			// The key is looked up under the normal usage with the name set just above.
			PublicKey pk = key.getPublicKey(KeyApi.KEYUSAGE_NORMAL);
			System.out.println("6666666" + pk);
			key.closeSession(0);
		 } catch (Exception e1) {
		        e1.printStackTrace();
		        return;
		 }
		 finally {
		        key.finalizeKey();
		 }

	}

	public X509Certificate getCertFromFile()throws Exception{
                        String certFilePath = "e://cert.cer";
			// Opening the stream throws FileNotFoundException when the file is missing, before
			// FileUtil reads its text for X509Cert to parse.
			FileInputStream fileInputStream = new FileInputStream(certFilePath);
			X509Certificate x509cert = null;
			String  bb = FileUtil.getStrByFile(certFilePath);
			x509cert = X509Cert.x509CertByCertBin(bb);
			// The serial number is printed in hexadecimal.
			System.out.println("@@@@@@@@@@@@@@@@"+x509cert.getSerialNumber().toString(16));
			fileInputStream.close();

			return x509cert;
	}
	
	
	/**
	 * 
	 * @param pubKey
	 * @param signedData
	 * @param sourceData
	 * 验证签名函数
	 */
	public void testVerify(PublicKey pubKey,byte[] signedData,byte[] sourceData){
		SignFactory signFactory = new SignFactory();
		boolean re_01 = signFactory.verify(pubKey, signedData,sourceData);
		
		// Only a message reflects the verify result; nothing is returned to the caller.
		if(re_01)
			System.out.println("验证成功");
		else
			System.out.println("验证失败");
		
	}
	/**
	 * 用证书文件中的公钥验证签名
	 */
	public void testsw(){
		String qianming = "cEca3k37OSYpC+cVbN9JQqRgSRNgawPHFvu5GBDo+xjfgD/765RUpxVOTAgX0/Fhdk2G5ZGZ3f45CLW0J0eiNOTNYHGhUwNjP24lBHqN/ay7vFJ/PdMe63QjPJ0vbZ+SLAvp4yLW+CFz3ZJW0zDdkgnKc2zk3vgnbie5+3Sqtw8=";
		String yuanwen = "11223344";
		BASE64Decoder de = new BASE64Decoder();
		byte[] qianming_byte = null;
		try {
			// A decoding failure is ignored and leaves qianming_byte null, and that null is still
			// passed to testVerify.
			qianming_byte = de.decodeBuffer(qianming);
			System.out.println(" -------- " +new String(qianming_byte));
		} catch (IOException e) {
		}
		byte[] yuanwen_byte = yuanwen.getBytes();
		PublicKey pubkey = null;
		PKIConfig pkiconfig = new PKIConfig();
		new PKIInit();
		PKIInit.setConfig(pkiconfig);
		try
		{
			// If loading the certificate fails, pubkey stays null and testVerify still runs with
			// it.
			X509Certificate cert = getCertFromFile(); 
			System.out.println(cert);
	    	pubkey = cert.getPublicKey();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	    
		testVerify(pubkey,qianming_byte,yuanwen_byte);
		
	}
	public void keystoreencryt(){
		try{
			String keystorePath = "e://weblogic_dlra.jks";
			String keystorePassword = "123456";
			String entryName = "weblogic_dlra";
			System.out.println("=======1111111111======");
			SoftKey softkey = SoftKey.loadKeyStore("jks", "SUN", keystorePath,
					keystorePassword.toCharArray());
			System.out.println("=======22222222222======");
			// The certificate stored under entryName provides the public key used for encryption.
			X509Certificate cert = softkey.getCertByKeyStore(entryName);
			PublicKey pubKey = cert.getPublicKey();
			PKIConfig pkiconfig = new PKIConfig();
		    new PKIInit();
		    PKIInit.setConfig(pkiconfig);
		    String sourceData = "er8yt43987fhgertyeqr8tffy49ff85ff28frff436fff524dgfdg";
		    
			byte[] source_byte = null;
			String encrptData = "";
			byte[] encrpt_byte = null;
			
			DissymKeyAlg dissymKeyAlg = new DissymKeyAlg();
			System.out.println("=======4444444444444======");
			source_byte = sourceData.getBytes();
			System.out.println("============="+ source_byte.length);
			encrpt_byte = dissymKeyAlg.encode(pubKey, source_byte);
			System.out.println(" =================== " +  new String(encrpt_byte));
			BASE64Encoder base64en = new BASE64Encoder();
			// The ciphertext is turned into Base64 text and decoded back, so decryption receives
			// the bytes through their text form.
			encrptData = base64en.encode(encrpt_byte);
            BASE64Decoder base64de = new BASE64Decoder();
            // The entry's private key is unlocked with the store password.
            PrivateKey priKey = softkey.getPrivateKey(entryName, keystorePassword);
            DissymKeyAlg dissymKeyAlg22 = new DissymKeyAlg();
            System.out.println("=======aaaaa   444444444444444======");
            source_byte = dissymKeyAlg22.decode(priKey, base64de.decodeBuffer(encrptData));
            System.out.println("=======aaaaa   5555555555555======");
            sourceData = new String(source_byte);
            System.out.println("=======aaaaa   666666666666======");
            // Concatenating the byte array prints its type and identity hash, not its contents.
            System.out.println("=======source_byte======" + source_byte);
            System.out.println("=======sourceData======" + sourceData);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void testHB(){
		PKIConfig conf = new PKIConfig();
		PKIInit.setConfig(conf);

		String src = "111gfdafdagfadgfdagafdgadffdgadfg111111okgdjhgjgjghjeedghjdhgjdghjdgytuyt8u867846876864684utydyhdhghhgfhsfhsfhshsffhsfhsfhcvnbxgn1234567890asdfghtj";
		try{
			DissymKeyAlg keyalg = new DissymKeyAlg();
			KeyPair kp = keyalg.genKey();
			
			SignFactory sign = new SignFactory();
			// The same fresh pair both signs and verifies, so isTrue shows whether SignFactory's
			// sign and verify agree on it.
			byte[] sdata = sign.sign(kp.getPrivate(), src.getBytes());
			boolean isTrue = sign.verify(kp.getPublic(),sdata,src.getBytes());
			System.out.println("====== "+isTrue);
		} catch (Exception e1) {
		        e1.printStackTrace();
		        return;
		 }
		
	}
	
	public static void main(String[] st)
	{
		TestSeal test = new TestSeal();
		test.testHB();
	}
}
