/*
 * Envelopes a file and opens it again with a key reached through KeyFactory and streamed through
 * P7Stream. genP7 encrypts srcPath to a fixed .p7 path for the certificate from keyCert. unP7
 * decrypts that same fixed path to desPath with the private key from keyPri. Both install a new
 * PKIConfig through PKIInit.setConfig before the key is touched. keyCert and keyPri share one
 * sequence: initialize, read the labels, open session 0, select keyName, then fetch the
 * signature-usage object, returning null after printing any exception.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyTest {
	
	/**
	 * Entry name selected with setName before reading the signature certificate or private key.
	 */
	private String keyName;
	
	private String pass;
	
	public KeyTest(String keyName,String pass){
		this.keyName=keyName;
		this.pass=pass;
	}
	
	public void genP7(String srcPath){
		PKIConfig conf=new PKIConfig();
		PKIInit.setConfig(conf);
		X509Certificate  repCert=keyCert();
		PrivateKey signPri=null;
		
		try {
			P7Stream.genP7withAES(signPri, repCert, P7Stream.DES_EDE3_CBC, srcPath, "c:/p7.p7");
			
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public void unP7(String desPath){
		PKIConfig conf=new PKIConfig();
		PKIInit.setConfig(conf);
		PrivateKey pri=keyPri();
		System.out.println(pri);
		try{
			P7Stream.getData(pri, "c:/p7.p7", desPath);
		}catch (  Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
	public X509Certificate  keyCert(){
		KeyApi key=KeyFactory.createKey("1#gfasealpkcs11");
		 try {
			key.initializeKey();
			key.getLabel();
			key.openSession(0, "1234");
			String[] s=key.getLabel();
			// setName is applied only when the token reports at least one label. With an empty
			// list, the signature key is read without a name.
			if(s.length>0){
				key.setName(keyName);
			}
			X509Certificate cert=key.getCertificate(KeyApi.KEYUSAGE_SIGNATURE);
			return cert;
	
		} catch (Exception e) {
		e.printStackTrace();
		}
		return null;
	}
	
	public PrivateKey keyPri(){
		KeyApi key=KeyFactory.createKey("1#gfasealpkcs11");
		 try{
			key.initializeKey();
			key.getLabel();
			key.openSession(0, "1234");
			String[] s=key.getLabel();
			if(s.length>0){
				key.setName(keyName);
			}
			PrivateKey prikey=key.getPrivate(KeyApi.KEYUSAGE_SIGNATURE);
			return prikey;
		 }catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static void main(String[] arg){
		
		long begin=System.currentTimeMillis();
		KeyTest test=new KeyTest("lahbof","1234");
		test.unP7("d:/14.exe");
		long end=System.currentTimeMillis();
		// Integer division drops the remainder, so a 1999 ms run prints as 1.
		System.out.println((end-begin)/1000+"秒 完成");
		
		
	}
	
	

}
