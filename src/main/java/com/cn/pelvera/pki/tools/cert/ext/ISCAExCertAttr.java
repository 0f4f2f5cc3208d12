/*
 * Adds a basic constraints extension whose CA flag comes from the text in the template's "ISCA"
 * entry, using the criticality set in that entry.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * 负责CA标志扩展域的申请处理 。
 */
public class ISCAExCertAttr implements ExCertAttr {

	public final static String CA = "1";
	
	@Override
	public void addExtension(X509V3CertificateGenerator gen, PKICertTemplet templet) {
		ExtParas para = templet.getEx("ISCA");
		if(para==null){
			return;
		}
		String flag = (String) para.getContent();
		BasicConstraints bc = null;
		// Only the exact string "1" marks a CA. Any other text, such as "true" or "0", gives a
		// non-CA constraint.
		if (flag.equals("1")) {
			bc = new BasicConstraints(true);
		} else {
			bc = new BasicConstraints(false);
		}
		gen.addExtension(X509Extensions.BasicConstraints,
				para.isCritical(), bc);

	}
}
