/*
 * gen makes a key pair with DissymFactory and prints the public key as Base64 through KeyTools.
 * run reads Base64 text from a file and prints the PublicKey decoded from it. main installs a
 * default PKIConfig before both.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.util.FileUtil;

import java.security.KeyPair;
import java.security.PublicKey;

public class PubTest {
	
	public static void run(){
		
		 String str1=FileUtil.getStrByFile("c:/lyd1.txt");
		PublicKey key=KeyTools.getPubKeyByBASE64(str1);
		System.out.println(key);
	
	}
	public static void gen(){
		
		KeyPair p=new DissymFactory().genKey();
		String ss=KeyTools.getBase64ByPubKey(p.getPublic());
		System.out.println(ss);

	}
	
	public static void main(String[] st){
		PKIInit.setConfig(new PKIConfig());
		gen();
		run();
		
	}

}
