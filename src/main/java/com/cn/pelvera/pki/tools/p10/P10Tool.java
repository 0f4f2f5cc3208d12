/*
 * Reads and builds PKCS#10 certificate requests with Bouncy Castle. Both readPKCS10 overloads
 * parse a request and return a map holding the subject DN string under DN and the public key under
 * PUBKEY. The byte overload stores a PublicKey; the Base64 overload stores the key as Base64 text.
 * genP10 signs a request with the private key and returns it as Base64 DER, or null on failure.
 */
package com.cn.pelvera.pki.tools.p10;

import com.cn.pelvera.util.FileUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class P10Tool {

	/**
	 * The value type under this key depends on the overload: a PublicKey from the byte reader, a
	 * Base64 String from the String reader.
	 */
	public static final String PUBKEY = "PUB";
	public static final String DN = "DN";
	
	public static Map readPKCS10(byte[] value) throws Exception
	{
		Map pkcs10 = new HashMap();
		PKCS10CertificationRequest p10Req = new PKCS10CertificationRequest(value);
		CertificationRequestInfo reqInfo = p10Req.getCertificationRequestInfo();
		String dn = reqInfo.getSubject().toString();		
		pkcs10.put(DN, dn);
		byte[] tmp = reqInfo.getSubjectPublicKeyInfo().getEncoded();
		X509EncodedKeySpec spec = new X509EncodedKeySpec(tmp);
		// Only RSA keys are handled; a request carrying another key type makes generatePublic
		// throw.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(spec);
		pkcs10.put(PUBKEY, pubKey);
		
		return pkcs10;
	}

	public static Map readPKCS10(String base64P10) throws Exception
	{
		Map pkcs10 = new HashMap();	
		byte[] value = new BASE64Decoder().decodeBuffer(base64P10);
		PKCS10CertificationRequest p10Req = new PKCS10CertificationRequest(value);
		CertificationRequestInfo reqInfo = p10Req.getCertificationRequestInfo();
		String dn = reqInfo.getSubject().toString();		
		pkcs10.put(DN, dn);			
		byte[] tmp = reqInfo.getSubjectPublicKeyInfo().getEncoded();
		// Unlike the byte overload, the key stays encoded, as Base64 of the DER
		// SubjectPublicKeyInfo.
		String pub = new BASE64Encoder().encode(tmp);
		pkcs10.put(PUBKEY, pub);		
		return pkcs10;
	}
	
	public static String genP10(PublicKey pub,PrivateKey pri, String subjectDN,String alg,String provider)
	{
		PKCS10CertificationRequest req = null;
		try {
			// The null argument leaves the request without attributes; alg names the signature
			// algorithm, looked up in the given provider.
			req=new PKCS10CertificationRequest(alg,new X509Name(subjectDN),pub,null,pri,provider);
			return new BASE64Encoder().encode(req.getEncoded());
			
		} catch (Exception ex) {			
			// Errors are printed, not thrown, so callers see only a null result.
			ex.printStackTrace();
		}
		return null;
	}
	public static String genP10(PublicKey pub,PrivateKey pri, String subjectDN,String alg)
	{
		// Uses the Bouncy Castle provider name, which must already be registered.
		return genP10(pub, pri, subjectDN, alg,"BC");
	}
	public static void main(String[] arg)
	{
		String str = FileUtil.getStrByFile("c:/root.p10");
		String dd = "MIIBnDCCAQUCAQAwXDELMAkGA1UEBhMCY24xEDAOBgNVBAgTB2JlaWppbmcxEDAOBgNVBAcTB2JlaWppbmcxDDAKBgNVBAoTA2dmYTEMMAoGA1UECxMDb3JnMQ0wCwYDVQQDEwRyb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfWSin8hakNqjWPMaId8PqbQrPF5qquZd56P2YxxYphFUbzMMiQHNutUvya6Hu/r0/vCXzYdNTwQgfu//mkFzSsRPUv+o/baoslbdlGeeCI1xNvWbERvsK7+HjEQRYCX7/UJqMu+pOuM5zHpvmLxyaZa2c40oPQ67Gvz4l86WtgwIDAQABoAAwDQYJKoZIhvcNAQEEBQADgYEAChSj2gH7wkMr3UKZeBnr9UmLtQLE7TZgmC/hfMKfWQib5Eh8l27iI3wUv14hccJavz++1Ku5xokJKle6dFr1EjDUt7mhh6HAoWmdrbd8bfdgorqBkF25JRuVOjiPm/7bJEDkHgpXhehbCvcBti1YSP3pD2bu6EmdOR7lj/M4VEQ=";		
		try{
			// The file must hold Base64 text, decoded here and parsed with the byte overload.
			byte[] b = new BASE64Decoder().decodeBuffer(str);
			Map map = P10Tool.readPKCS10(b);
			System.out.println(map.get(DN));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
