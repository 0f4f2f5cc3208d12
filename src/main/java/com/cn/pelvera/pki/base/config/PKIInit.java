/*
 * Registers one Bouncy Castle provider with the JVM when the class loads, and holds a single
 * static PKIConfig that getConfig returns once setConfig has stored it, or null after printing a
 * notice if none has been set.
 */
package com.cn.pelvera.pki.base.config;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PKIInit {

	private static PKIConfig config=null;
	
	public static Provider provider = new BouncyCastleProvider();	
	
	static{		
		Security.addProvider(provider); 		
	} 	
	
	/**
	 * Has no body; calling it only makes the JVM load the class, which runs the static provider
	 * registration above.
	 */
	public static void init(){
	}
	
	public static void setConfig(PKIConfig con){
		config = con;		
	}
	
	public static PKIConfig getConfig(){
		if(config==null){
			System.out.println("PKI 没有配置");
			return null;
		}else{
			return config;
		}
	}
	
}
