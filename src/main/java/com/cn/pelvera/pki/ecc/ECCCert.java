/*
 * Builds X.509 v3 certificates for elliptic-curve public keys with Bouncy Castle's generator,
 * signing them with ECDSA over SHA-1. generateECCert makes a self-signed certificate whose issuer
 * and subject are both the fixed ROOT name, signed by the pair's own private key. generateUser
 * puts the given DN in the subject and signs with a separately supplied CA private key. Both print
 * the stack trace and return null if generation or encoding fails. main generates a B-163 pair,
 * saves the Base64 keys and a root certificate to files, and prints them.
 */
package com.cn.pelvera.pki.ecc;

import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.JCEECPrivateKey;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import sun.misc.BASE64Encoder;

public class ECCCert {

	/**
	 * Issuer name in both methods and also the subject of the self-signed certificate.
	 */
	private static String ROOT = "CN=eccRoot,ou=gfa,c=cn";
	
	 public static X509Certificate generateECCert(KeyPair kp,String DN)
	 {
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		// The casts require Bouncy Castle JCE EC key classes; any other key class throws
		// ClassCastException here, outside the try block, so it reaches the caller.
		JCEECPrivateKey privECKey = (JCEECPrivateKey)kp.getPrivate();		  
		JCEECPublicKey pubECKey = (JCEECPublicKey)kp.getPublic();
		certGen.setSignatureAlgorithm("ECDSAwithSHA1");
        certGen.setSerialNumber(BigInteger.valueOf(1));
        certGen.setIssuerDN(new X509Principal(ROOT));
        certGen.setNotBefore(new Date(System.currentTimeMillis()));
        // Validity ends at whatever DateUtil.addMonth returns for 120 months after the current
        // date.
        certGen.setNotAfter(DateUtil.addMonth(new Date(), 120));
        certGen.setSubjectDN(new X509Principal(ROOT));
                
        certGen.setPublicKey(pubECKey);

	  	
	  	try {	  			  		
			// Signing with the pair's own private key is what makes the certificate self-signed.
			X509Certificate cert = certGen.generate(privECKey);
			byte[] dd = cert.getEncoded();
			System.out.println(dd.length);
			
			return cert;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return null;
	 }
	 
	 public static X509Certificate generateUser(PrivateKey priCA,KeyPair kp,String DN)
	 {
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();		  
		JCEECPublicKey pubECKey = (JCEECPublicKey)kp.getPublic();
		certGen.setSignatureAlgorithm("ECDSAwithSHA1"); 
		 certGen.setSerialNumber(BigInteger.valueOf(1));
		  // Issuer is always ROOT, whichever key signs, so priCA has to be the key behind the ROOT
		  // certificate for the issued certificate to verify against it.
		  certGen.setIssuerDN(new X509Principal(ROOT));
		  // Window runs from 50,000 ms (50 seconds) before now to 50,000,000 ms (about 13.9 hours)
		  // after now.
		  certGen.setNotBefore(new Date(System.currentTimeMillis()-50000));
		  certGen.setNotAfter(new Date(System.currentTimeMillis()+50000000));
		  certGen.setSubjectDN(new X509Principal(DN));
		  certGen.setPublicKey(pubECKey); 
		  
		  
		  try { 
			  // Only kp's public key goes into the certificate; the signature comes from priCA.
			  X509Certificate cert = certGen.generate(priCA);
			  byte[] dd = cert.getEncoded();  		 
			  System.out.println(dd.length);
			  System.out.println(new BASE64Encoder().encode(dd)); 
			  
			  return cert;  		 
			  } catch (Exception e1) {
			  e1.printStackTrace();
		 }	  	
	 
		return null;
	 }
	 
    public static void main(String[] args)
    {
    	Security.addProvider(new BouncyCastleProvider());
    	
    	KeyPair pair = ECCKey.genEccPair("B-163");
        String pubStr = new BASE64Encoder().encode(pair.getPublic().getEncoded());
        String priStr = new BASE64Encoder().encode(pair.getPrivate().getEncoded());
        
        FileUtil.savefile("c:/eccPub.ecc", pubStr, false) ;
        FileUtil.savefile("c:/eccPri.ecc", priStr, false)  ;
        
        System.out.println(pubStr);
        System.out.println(priStr);
    	
    	// Parses the Base64 text back into a key through KeyTools and prints it.
    	PublicKey pu = KeyTools.getPubKeyByBASE64(pubStr, "ECDSA");
    	System.out.println(pu);
    	
    	X509Certificate ecc = ECCCert.generateECCert(pair, ROOT);
    	// generateECCert returns null on failure, so the method stops before encoding.
    	if (ecc == null) return;
    	try {
			String certStr = new BASE64Encoder().encode(ecc.getEncoded());
			 FileUtil.savefile("c:/eccCert.ecc", certStr, false);
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
    	
    }
}
