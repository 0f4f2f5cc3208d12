/*
 * Round-trips the string "100" through public-key encryption. It loads Base64 keys from two files
 * and encrypts the UTF-8 bytes with DissymFactory. The ciphertext is then Base64-encoded and
 * decoded again, as a text transport would, before it is decrypted with the private key and
 * printed.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.util.FileUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class EnUnTest {
	public static void run(){
		PKIInit.setConfig(new PKIConfig());
		String pubStr = FileUtil.getStrByFile("c:/pub.gfa");
		PublicKey pub = KeyTools.getPubKeyByBASE64(pubStr);
		
		String priStr = FileUtil.getStrByFile("c:/pri.gfa");
		PrivateKey pri = KeyTools.getPriKeyByBASE64(priStr);
		
		DissymFactory dis = new DissymFactory();
		String data = new String("100");
		byte[]en=null;
		try {
			// Every Java platform must support UTF-8, so the empty catch cannot run and en is set.
			en = dis.encode(pub, data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		
		String str = new BASE64Encoder().encode(en);
		System.out.println(str);
		byte[] un = null;
		try {
			// Reverses the Base64 step, so un should equal en byte for byte.
			un = new BASE64Decoder().decodeBuffer(str);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The result is decoded with UTF-8 to match the encoding used before encryption.
		byte[] da =dis.decode(pri, un);
		try {
			String daVal =new String(da, "UTF-8");
			
			System.out.println(daVal+"*****");
		} catch (UnsupportedEncodingException e) {
		}
		
	}
	public static void main(String[] a){
		run();
		
	}
	
}
