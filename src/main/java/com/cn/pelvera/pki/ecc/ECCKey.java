/*
 * Creates or restores elliptic-curve key pairs and reads EC certificates, registering a Bouncy
 * Castle provider when the class loads. genEccPair(curve) generates a fresh pair on a named curve,
 * genEccPair(pub, pri) rebuilds a pair from Base64 key text through KeyTools, and getEccCert hands
 * the certificate text to X509Cert. Each of these three methods catches any exception, prints its
 * stack trace and returns null.
 */
package com.cn.pelvera.pki.ecc;

import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.JCEECPrivateKey;
import org.bouncycastle.jce.provider.JCEECPublicKey;

public class ECCKey {

	 public static Provider provider = new BouncyCastleProvider();

	 static{
		 Security.addProvider(provider);
	 }
	 
	/**
	 @param curveName - 曲线名称，为空时使用 B-163
	 */
	public static KeyPair genEccPair(String curveName){
		// Only null falls back to B-163; any other string goes to the curve table as given.
		if (curveName == null) curveName = "B-163";
		
		try{				
			long b =System.currentTimeMillis();
			
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA");		
			kpg.initialize(ECNamedCurveTable.getParameterSpec(curveName));			
			KeyPair keyPair = kpg.generateKeyPair();		
			
			// The casts are inside the try, so a key of another class ends in a printed stack
			// trace and a null result.
			JCEECPublicKey pubKey = (JCEECPublicKey) keyPair.getPublic();
			JCEECPrivateKey priKey = (JCEECPrivateKey) keyPair.getPrivate();
			
			// Elapsed milliseconds and encoded key lengths are printed as diagnostic output only;
			// they do not affect the returned pair.
			long b1 = System.currentTimeMillis();
			System.out.println((b1-b) + "***************ECC");
			
			System.out.println(pubKey.getEncoded().length);
			System.out.println(priKey.getEncoded().length);
			
			return keyPair;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static KeyPair genEccPair(String inPub,String inPri){
		try{
			// Both keys are decoded with the algorithm name "EC"; if either comes back null no
			// pair is built.
			PrivateKey pri = KeyTools.getPriKeyByBASE64(inPri, "EC");
			PublicKey pub = KeyTools.getPubKeyByBASE64(inPub, "EC");			
			if(pri==null||pub==null){
				return null;
			}			
			return new KeyPair(pub,pri);
 		}catch(Exception e){
			e.printStackTrace();
		}		
		return null;
	}
	 
	public static X509Certificate getEccCert(String eccCert){
		try{
			return X509Cert.x509CertByCertBin(eccCert);
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return null;		
	}
	
	/**
	 * Generates one pair on B-163, which prints its timing and key lengths.
	 */
	public static void main(String[] ss){
		new ECCKey();
		ECCKey.genEccPair("B-163");
	}
}
