/*
 * Wraps byte arrays in PKCS#7 enveloped data for one recipient certificate and opens them again
 * with the matching private key, all in memory. genP7withAES encrypts, vaild only checks that the
 * bytes parse, and getData decrypts. main runs a round trip: it encrypts a short string for a
 * certificate file, reads the result back, decrypts it with a key from a JKS store, then lists the
 * aliases and keys of a PKCS#12 file. The static block registers Bouncy Castle, because every call
 * names the "BC" provider.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.keystore.SoftKey;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.p12.P12Util;
import com.cn.pelvera.util.FileUtil;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class P7EnvData {

	 public static Provider provider = new BouncyCastleProvider();
static{
		// Runs once at class load, so any method that names "BC" can find the provider.
		Security.addProvider(provider);
	}
	 
	 /**
	  * These values are the content-encryption algorithm identifiers accepted as the alg argument
	  * of genP7withAES.
	  */
	 public static final String DES_EDE3_CBC=CMSEnvelopedDataGenerator.DES_EDE3_CBC;
	 public static final String RC2_CBC=CMSEnvelopedDataGenerator.RC2_CBC;
	 public static final String IDEA_CBC="1.3.6.1.4.1.188.7.1.1.2";
	 public static final String CAST5_CBC="1.2.840.113533.7.66.10";
	 public static final String AES128_CBC=CMSEnvelopedDataGenerator.AES128_CBC;
	 public static final String AES192_CBC=CMSEnvelopedDataGenerator.AES192_CBC;
	 public static final String AES256_CBC=CMSEnvelopedDataGenerator.AES256_CBC;
	/**
	 * @param signPri 未使用
	 * @param repCert　交换证书
	 * @param alg 加密算法
	 * @param org1　明文数据
	 * @return PKCS#7 数字信封的编码数据
	 */
    public static byte[] genP7withAES(PrivateKey signPri,X509Certificate repCert,String alg, byte[] org1)   throws Exception   {
        CMSEnvelopedDataGenerator gen = new  CMSEnvelopedDataGenerator();
        
        // Only one recipient is added. The random content key is wrapped with this certificate's
        // public key, so only its private key can open the result.
        gen.addKeyTransRecipient(repCert);
        // generate draws a fresh content key for alg and encrypts org1 with it through the "BC"
        // provider.
        CMSEnvelopedData cmsenvelopeddata = gen.generate(new  CMSProcessableByteArray( org1), alg, "BC");
        return cmsenvelopeddata.getEncoded();
       
    }
    /**
     * 验证PKCS#7 加密的数据是否有效
     * @param envel 　PKCS#7 数据 带格式的数据
     * @return
     */
   public static boolean vaild(byte[] envel){
   try{
	   // Only parsing is done here, so true means the structure is well formed, not that any given
	   // key can decrypt it.
	   CMSEnvelopedData enData = new  CMSEnvelopedData(( envel));
	   return true;
   }
   catch(Exception e){
	   e.printStackTrace();
   }
   return false;
   }
   /**
    * 根据PKCS#7数据得出原始的数据
    * @param envel 带格式的数据 
    * @param repPri  交换的私钥
    * @return
    */
   public static byte[] getData(byte[] envel,PrivateKey repPri){
	   CMSEnvelopedData enData =null;
	   // Stays null when the input does not parse or no recipient is decrypted.
	   byte[] ret=null;
	   try {
		   enData = new  CMSEnvelopedData(( envel));
		   RecipientInformationStore recipientinformationstore = enData.getRecipientInfos();
	        Collection collection = recipientinformationstore.getRecipients();
	        // Every recipient is tried with the same key and each result overwrites ret. If
	        // getContent throws, the catch returns whatever an earlier recipient produced, or
	        // null.
	        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
	        {
	            RecipientInformation recipientinformation = (RecipientInformation)iterator.next();
	            ret = recipientinformation.getContent(repPri, "BC");
	        }
	        return ret;
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	   
	   return ret;
   }
	   
	
	
	public static void main(String[] arg){	
	PKIConfig conf=new  PKIConfig();
	PKIInit.setConfig(conf);
	//－－－－－－－－－－生成PKCS#7的数据　－－－－－－－－－－
	byte[]  s=FileUtil.getBytesByFile("D:/key/root.cer");
	X509Certificate repCert=X509Cert.x509CertByCertBin(s);
	byte[] p7byte=null;
	PrivateKey signPri=null;
	
	try {
				p7byte = P7EnvData.genP7withAES(signPri, repCert,P7EnvData.AES128_CBC,"lyd".getBytes());
				//把PKCS#7的数据输出到文件 始终为二进制的数据
				FileUtil.savefile("d:/key/p7.p7", p7byte, true);
	} catch (Exception ex) {
				ex.printStackTrace();
			}
	//－－－－－－－－－－解析PKCS#7的数据　－－－－－－－－－－
	byte[] p7=FileUtil.getBytesByFile("D:/key/p7.p7");
	String fileName="d:/key/root.keystore";
	// The same store password is used to open the JKS file and, below, to recover the "root"
	// entry's key.
	SoftKey key=SoftKey.loadKeyStore("jks", "SUN", fileName, "123456".toCharArray());
	PrivateKey pri=key.getPrivateKey("root", "123456");
	byte[] b=P7EnvData.getData(p7,pri);
	System.out.println(new String(b));
	P12Util p12 = new  P12Util();
	KeyStore key1 = p12.getKeyStore("c:/U0400.p12", "1234");
	try {
		System.out.println(key1);
		Enumeration eu=key1.aliases();
		while(eu.hasMoreElements()){
			// Each alias is read as a private key with the store password, so an alias holding
			// only a certificate gives null or a failed cast.
			Object o=eu.nextElement();
			System.out.println(o);
			PrivateKey k=(PrivateKey)key1.getKey(o.toString(),"1234".toCharArray());
			System.out.println(k);
			
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	}
}
