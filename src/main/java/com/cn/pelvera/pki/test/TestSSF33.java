/*
 * Works with SSF33 symmetric keys. The static block loads the native library SSF_Crypt when the
 * class is initialized, and fails with UnsatisfiedLinkError if the library cannot be found. genkey
 * configures SSF33 with 128-bit keys, gets a 128-bit SSF33 secret key from a device key and
 * returns it in Base64, or returns null after printing any exception. main only wraps a fixed
 * Base64 key in a SecretKeySpec and prints it.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

import java.io.IOException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class TestSSF33 {
  static {
    System.loadLibrary("SSF_Crypt");
  }

  public String genkey(String ram){
  	// setConfig replaces the shared configuration, so these settings apply to the key created
  	// next.
  	PKIConfig conf = new PKIConfig();
	conf.setSymAlg("SSF33");
	conf.setSymLen(128);
	conf.setSymPad("SSF33AllMode/ECB/PKCS5Padding");
	PKIInit.setConfig(conf);

	try    {
	  KeyApi da = KeyFactory.createKey("3#DatechCrypto");
	  da.initializeKey();
	  da.getLabel();
	  da.openSession(0, "");
	  System.out.println(" 初始化DA加密机......... OK ");

	  da.setName("DevRandom");
	  SecretKey key = da.getSecretKey("SSF33", 128);
	  System.out.println( " SecretKey........." + key.getAlgorithm());
	  System.out.println( " 产生对称密钥......... OK ");

	  da.closeSession(0);
	  da.finalizeKey();
	  return new BASE64Encoder().encode(key.getEncoded());

	}catch(Exception ex)
	{
	  ex.printStackTrace();
	  return null;
	}
  }

  public static void main(String[] args) {
		String strKEY = "y7GzYd7qBjxoc5bugiIeRw==";
		try{
			byte[] pro = new BASE64Decoder().decodeBuffer(strKEY);
			SecretKey key = new SecretKeySpec(pro,"SSF33");
			System.out.println("key-----------  "+ key);
		}
		catch(IOException e){e.printStackTrace(); }

		new TestSSF33();

  }
}
