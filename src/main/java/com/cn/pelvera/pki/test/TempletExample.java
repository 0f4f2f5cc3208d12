/*
 * Issues a self-signed CA certificate and then a user certificate from one PKICertTemplet loaded
 * from certTemplet.xml, and prints both. The template is changed between the two calls rather than
 * reloaded, so anything not reset carries over. In particular, the issuer private key set for the
 * CA is still the CA key when the user certificate is generated, which is what makes the CA its
 * signer.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509CertFactory;
import com.cn.pelvera.pki.tools.cert.ext.ExCertAttr;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * 示例: 用随附的模板 certTemplet.xml 签发自签名CA证书, 再签发由它签名的用户证书
 */
public class TempletExample {
	public static final String CADN = "CN=Example CA,O=example,C=CN";

	public static void main(String[] args) {
		PKIInit.setConfig(new PKIConfig());
		// The provider is a shared static field, so it must be set before genX509Cert is called.
		X509CertFactory.provider = "BC";
		DissymFactory dissym = new DissymFactory();
		KeyPair caKey = dissym.genKey();
		KeyPair userKey = dissym.genKey();

		// 自签名CA证书: 签发者DN为空时取主题DN
		PKICertTemplet tem = PKICertTemplet.getCertTemplet("certTemplet.xml");
		tem.setSubjectDN(CADN);
		tem.setIssuerPri(caKey.getPrivate());
		X509Certificate ca = X509CertFactory.genX509Cert(tem, CodeGenUtil.genSerialNumber(128),
				KeyTools.getBase64ByPubKey(caKey.getPublic()), DateUtil.addMonth(new Date(), 12));
		System.out.println(ca);

		// 用户证书: 由CA签发, 不是CA, 签名密钥用法
		tem.setSubjectDN("CN=user,O=example,C=CN");
		tem.setIssuerDn(CADN);
		tem.setIssuerCert(ca);
		// The extension objects are edited in place on the shared template, so the user
		// certificate gets these values instead of the ones loaded from the file.
		tem.getEx(ExCertAttr.ISCA).setContent("0");
		tem.getEx(ExCertAttr.KeyUsage).setAction("SG");
		X509Certificate user = X509CertFactory.genX509Cert(tem, CodeGenUtil.genSerialNumber(128),
				KeyTools.getBase64ByPubKey(userKey.getPublic()), DateUtil.addMonth(new Date(), 12));
		System.out.println(user);
	}
}
