/*
 * Adds a certificate policies extension holding exactly one policy. The template's "Policy" entry
 * must be a two-element string array, with the policy OID first and the qualifier text second.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class PolicyExCertAttr implements ExCertAttr {
	private static Logger log = Logger.getLogger(PolicyExCertAttr.class);
	@Override
	public void addExtension(X509V3CertificateGenerator gen,
			PKICertTemplet templet) {
		ExtParas para = templet.getEx("Policy");
		if(para==null){
			log.error("没有匹配的扩展处理项");
			return;
		}
		String[] policys = (String[]) para.getContent();
		// Any other length, such as a one-element array, is logged, and no extension is added.
		if(para==null||policys==null||policys.length!=2){
			log.error("policys参数出现问题" + Arrays.toString(policys));
			return;
		}
		
		String identifier=policys[0];
		String policyInfo=policys[1];
		
		// The text goes through PolicyQualifierInfo's string constructor, which the library
		// encodes as a CPS URI qualifier.
		PolicyQualifierInfo info = new PolicyQualifierInfo(policyInfo);
		DERSequence infoSeq = new DERSequence(info);
		
		PolicyInformation pi = new PolicyInformation(
				new DERObjectIdentifier(identifier), infoSeq);

		// The outer sequence wraps the single PolicyInformation, giving the list form the
		// extension value takes.
		DERSequence seq = new DERSequence(pi);
		gen.addExtension(X509Extensions.CertificatePolicies,
				para.isCritical(), seq);

	}
	
}
