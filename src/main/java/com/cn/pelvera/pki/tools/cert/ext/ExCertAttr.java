/*
 * Contract for one certificate-extension handler, plus the names that select handlers.
 * X509CertFactory loads the class named by an extension's English name followed by "ExCertAttr".
 * Each handler reads its entry from the template and adds it to the generator.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import org.bouncycastle.x509.X509V3CertificateGenerator;

public interface ExCertAttr {
	/**参数Map的约定，Key：SN/EN/SG,Value:KeyUsage值,逗号分隔开可根据标示取数据*/
	public static final String ISCA = "ISCA";    //CA证书标志String 0/1:1
	public static final String CRL = "CRL";     //CRL url String[]
	public static final String KeyUsage = "KeyUsage";  //密钥用法 Map
	public static final String Policy = "Policy";   //策略值   0：OID 1：用法描述 String[]
	public static final String UserID = "UserID";    //用户ID
	public static final String ExtendedKeyUsage = "ExtendedKeyUsage"; //增强型密钥用法 Map
	public static final String SubjectAlternativeName = "SubjectAlternativeName";
	public static final String NetscapeCertType = "NetscapeCertType";           //Netscape证书类型 Map
	public static final String SubjectDirectoryAttributes = "SubjectDirectoryAttributes";
	
	
	public void addExtension(X509V3CertificateGenerator gen, PKICertTemplet templet);
}
