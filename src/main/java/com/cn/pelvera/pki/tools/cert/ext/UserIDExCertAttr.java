/*
 * Adds one extension whose template key is the configured action. Content element 0 gives the OID,
 * element 1 gives the text encoded as a DisplayText value, and criticality comes from the entry.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class UserIDExCertAttr implements ExCertAttr {
	private static Logger log = Logger.getLogger(UserIDExCertAttr.class);
	private String action="";

	public void setAction(String action) {
		this.action=action;
	}
	public String getAction() {
		return action;
	}
	public void addExtension(X509V3CertificateGenerator gen,PKICertTemplet templet)
	{
		// The lookup key is action, so it must be set to the entry's enName before this call.
		ExtParas para = templet.getEx(action);
		if(para==null)
		{
			log.error("没有匹配的扩展处理项");
			return;
		}
		String[] content = (String[])para.getContent();
		gen.addExtension(content[0], para.isCritical(), new DisplayText(content[1]));
	}
}
