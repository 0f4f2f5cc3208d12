/*
 * Builds and opens CMS enveloped data with BouncyCastle. The static block registers the
 * BouncyCastle provider once when the class loads, so the "BC" lookups below succeed. genP7withAES
 * encrypts content for one recipient certificate, and getData parses an envelope and decrypts it
 * with a private key. main reads an envelope from a file, loads a JKS keystore through SoftKey,
 * takes the key under a fixed alias and prints the decrypted text.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.keystore.SoftKey;
import com.cn.pelvera.util.FileUtil;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 测试生成p7的中间主类
 * 
 */
public class TestP7 {

	public static Provider provider = new BouncyCastleProvider();
	static {
		Security.addProvider(provider);
	}

	/**
	 * 
	 * @param recipientCert 接收方证书
	 * @param org1 原文
	 * @return p7 Byte[]
	 * @throws Exception
	 */
	public static byte[] genP7withAES(X509Certificate recipientCert, byte[] org1) throws Exception {

		CMSEnvelopedDataGenerator cmsenveloped = new CMSEnvelopedDataGenerator();
		cmsenveloped.addKeyTransRecipient(recipientCert);
		// The content is encrypted under a generated AES-128 CBC key, and that key is wrapped with
		// the certificate's public key.
		CMSEnvelopedData cmsenvelopeddata = cmsenveloped.generate(new CMSProcessableByteArray(org1), CMSEnvelopedDataGenerator.AES128_CBC, "BC");

		return cmsenvelopeddata.getEncoded();

	}
	
	//get Data inside Envelop
	public static byte[] getData(byte[] envel, PrivateKey pri) {
				byte[] ret = null;
				
				CMSEnvelopedData enData = null;
				try {
					enData = new CMSEnvelopedData(envel);
					RecipientInformationStore recipientinformationstore =  enData.getRecipientInfos();
					Collection collection = recipientinformationstore.getRecipients();
					Iterator iterator = collection.iterator();
					// Each recipient is tried with the same private key and the last result wins;
					// an exception ends the loop and is printed, and the method then returns the
					// last successful content or null.
					while (iterator.hasNext()) {
							RecipientInformation recipientinformation = (RecipientInformation) iterator.next();
							ret = recipientinformation.getContent(pri, "BC");
					}
			    } catch (Exception ex) {
					ex.printStackTrace();
			    }
				return ret;
		
	}
	public static void main(String[] arg){
		
			byte[] p7 = FileUtil.getBytesByFile("D:/key/p7.p7");
			
			PKIInit.getConfig();
			String fileName="d:/key/root.keystore";
			SoftKey key = SoftKey.loadKeyStore("jks", "SUN", fileName,
					"123456".toCharArray());
			PrivateKey pri = key.getPrivateKey("root", "123456");
			byte[] b = getData(p7,pri);
			
			System.out.println(new String(b));
	}
	
}
