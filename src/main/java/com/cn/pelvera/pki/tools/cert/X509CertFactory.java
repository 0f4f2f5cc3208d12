/*
 * Builds and signs X.509 v3 certificates from a certificate template. genX509Cert checks its
 * inputs and decodes the Base64 public key with the template's key algorithm. genCertBaseInfo then
 * sets subject, issuer, validity, serial and signature algorithm, and genCertExtInfo adds the
 * extensions. Last, the generator signs with the issuer private key under the provider held in a
 * shared static field. genX509CertStr returns the same certificate as Base64 text. Failures are
 * logged or printed and come back as null rather than as exceptions.
 */
package com.cn.pelvera.pki.tools.cert;

import com.cn.pelvera.pki.tools.cert.ext.ExCertAttr;
import com.cn.pelvera.pki.tools.cert.ext.UserIDExCertAttr;
import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

import sun.misc.BASE64Encoder;

/**
 * 用来生成X509证书类
 */
public class X509CertFactory {
	private static Logger log=Logger.getLogger(X509CertFactory.class);
	
	/**
	 * Provider name given to the signing call in genX509Cert; it is static and shared by all
	 * callers, so a call to init changes it for every later certificate.
	 */
	public static String provider = "DatechCrypto";
	
	/**
	 * 初始化provider加密服务提供者
	 * @param pro 加密服务提供者名称
	 */
	public static void init(String pro){
		provider = pro;
	}
	
	/**
	 * 根据给出的参数生成X509证书
	 * @param templet PKICertTemplet 证书模块
	 * @param serialNumber BigInteger
	 * @param pubStr BASE64String
	 * @param expire Date 证书到期时间
	 * @return
	 */
	public static X509Certificate genX509Cert(PKICertTemplet templet,BigInteger serialNumber,String pubStr,Date expire){
		boolean isOK = true;
		// A null key string or serial number ends the call at once with null, and nothing is
		// built.
		if (pubStr == null || serialNumber == null) {
			log.error("在生成证书的传入参数有误！" + serialNumber + "**"+pubStr);
			return null;
		}
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

		// If decoding gives a null key, genCertBaseInfo rejects it, and this method returns null.
		PublicKey pub = KeyTools.getPubKeyByBASE64(pubStr, templet.getAlg());
		// The signature algorithm is a separate template value from the key algorithm used to
		// decode the public key just above.
		isOK = genCertBaseInfo(certGen,templet,pub,serialNumber,expire,templet.getSignAlg());
		if (!isOK) {
			log.error("genCertBaseInfo有误！" + isOK);
			return null;
		}

		// Extension building and signing share one try block. An exception from either, for
		// example a handler class that cannot be loaded, is printed and turns into a null result.
		try {
			//创建证书扩展域
			genCertExtInfo(certGen,templet,pub);
			
			// Signing must come last, because generate encodes and signs whatever the generator
			// holds at that moment.
			return certGen.generate(templet.getIssuerPri(), provider);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成证书基本信息
	 * @param certGen
	 * @param templet
	 * @param pub
	 * @param serialNumber
	 * @param expire 证书到期时间
	 * @return
	 */
	private static boolean genCertBaseInfo(X509V3CertificateGenerator certGen, PKICertTemplet templet,PublicKey pub,BigInteger serialNumber,Date expire,String signAlg) {
		// Returns false instead of throwing, so the caller can log and return null; no generator
		// field is set unless both template and key are present.
		if (templet == null || pub == null) {
			log.error("在生成证书基本信息时发生参数错误！" + templet + "**pub===" + pub);
			return false;
		}

		certGen.setPublicKey(pub);
		certGen.setSubjectDN(new X509Name(templet.getSubjectDN())); //subjectDN
		
		// An explicit issuer DN in the template takes precedence; otherwise the template's
		// X509Name form is used as the issuer.
		if(templet.getIssuerDN()==null){
			certGen.setIssuerDN(templet.getX509NameDN());//issuerDN
		}else{
			certGen.setIssuerDN(templet.getIssuerDN());
		}
		
		// Validity always starts at the moment of generation. The expiry date is passed through as
		// given, with no check that it is later than now.
		Date nowT = new Date();
		certGen.setNotBefore(nowT);
		
		certGen.setNotAfter(expire); //设置取出的有效期
		
		certGen.setSerialNumber(serialNumber);
		certGen.setSignatureAlgorithm(signAlg);
		return true;
	}
	/**
	 * 生成证书扩展信息
	 * @param certGen
	 * @param templet
	 * @param pub
	 * @throws Exception
	 */
	public static void genCertExtInfo(X509V3CertificateGenerator certGen, PKICertTemplet templet,PublicKey pub) throws Exception {
		List<String> keyList = templet.getExKey();
		for(int i=0;i<keyList.size();i++){
			String key = keyList.get(i);
			ExtParas para = templet.getEx(key);
			String identify = para.getEnName();
			 // The handler class name is built from the extension's English name, so an entry
			 // named "CRL" loads CRLExCertAttr. The class needs a public no-argument constructor,
			 // and an unknown name throws ClassNotFoundException out of this method.
			 Class cls = Class.forName("com.cn.pelvera.pki.tools.cert.ext."+identify+"ExCertAttr");
			 ExCertAttr attr = (ExCertAttr) cls.newInstance();
			 // Only the UserID handler is given the list key, through setAction, before it adds
			 // its extension.
			 if(identify.equals(ExCertAttr.UserID)){
				 UserIDExCertAttr at=(UserIDExCertAttr)attr;
				 at.setAction(key);
			 }
			 attr.addExtension(certGen,templet);
		}
		
		// The subject key identifier is added on every call, after all template extensions, and is
		// computed from the certified key. The authority key identifier is added only when the
		// template carries an issuer certificate.
		certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,   
		                          new SubjectKeyIdentifierStructure(pub));   
		if (templet.getIssuerCert() != null) {
			certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
					createAuthorityKeyId(templet.getIssuerCert().getPublicKey()));
		}
	}
	
	/**
	 * 生成证书

	 * @param templet
	 * @param serialNumber
	 * @param pubStr
	 * @param expire
	 * @return
	 */
	public static String genX509CertStr(PKICertTemplet templet,
			BigInteger serialNumber, String pubStr, Date expire) {
		// genX509Cert returns null for bad input, and that null is passed straight through here.
		try{
			X509Certificate ccert=genX509Cert(templet, serialNumber, pubStr, expire);
			if(ccert==null)
				return null;
			byte[] bin=ccert.getEncoded();
			// The JDK-internal sun.misc encoder breaks long output into lines, so the returned
			// text can contain line separators.
			BASE64Encoder encoder=new BASE64Encoder();
			return encoder.encode(bin);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Re-reads the issuer key's encoding as a SubjectPublicKeyInfo sequence so
	 * AuthorityKeyIdentifier can derive the identifier from it. On a parse error the trace is
	 * printed and null is returned.
	 */
	private static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pubKey) {
		AuthorityKeyIdentifier authKeyId = null;
		try {
			ASN1InputStream is = new ASN1InputStream(
					new ByteArrayInputStream(pubKey.getEncoded()));
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
					(ASN1Sequence) is.readObject());
			authKeyId = new AuthorityKeyIdentifier(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authKeyId;
	}
	
}
