/*
 * Adds an extended key usage extension. The template's "ExtendedKeyUsage" entry maps an action key
 * to a comma-separated list of purpose names, and each name is turned into a purpose OID through a
 * fixed table.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class ExtendedKeyUsageExCertAttr implements ExCertAttr {
	/**
	 * Keys are the names accepted in template text, matched case-sensitively after trimming;
	 * values are the OIDs written into the extension.
	 */
	private static Map utilMap=new HashMap();
	static {
		utilMap.put("any",KeyPurposeId.anyExtendedKeyUsage);
		utilMap.put("serverAuth",KeyPurposeId.id_kp_serverAuth);
		utilMap.put("clientAuth",KeyPurposeId.id_kp_clientAuth);
		utilMap.put("codeSigning",KeyPurposeId.id_kp_codeSigning);
		utilMap.put("emailProtection",KeyPurposeId.id_kp_emailProtection);
		utilMap.put("ipsecEndSystem",KeyPurposeId.id_kp_ipsecEndSystem);
		utilMap.put("ipsecTunnel",KeyPurposeId.id_kp_ipsecTunnel);
		utilMap.put("ipsecUser",KeyPurposeId.id_kp_ipsecUser);
		utilMap.put("timeStamping",KeyPurposeId.id_kp_timeStamping);
		utilMap.put("OCSPSigning",KeyPurposeId.id_kp_OCSPSigning);
		utilMap.put("smartcardlogon",KeyPurposeId.id_kp_smartcardlogon);
		utilMap.put("exMail", new DERObjectIdentifier("2.16.840.1.113730.4.1"));
	}
	
	@Override
	public void addExtension(X509V3CertificateGenerator gen,
			PKICertTemplet templet) {
		ExtParas para = templet.getEx("ExtendedKeyUsage");
		if(para==null){
			return;
		}
		
		// The list stored under the entry's action is used first. A missing or empty one falls
		// back to the "EN" list, so action "SG" with no list uses the value stored under "EN".
		String action =para.getAction();
		Map map = (Map) para.getContent();
		String exUsage = (String) map.get(action);
		if(exUsage==null||exUsage.equals("")){
			exUsage=(String) map.get("EN");
		}
		// With no list at all, the extension is left out, and the message goes to standard output
		// rather than to the logger.
		if (exUsage == null) {
			System.out.println("ExtendedKeyUsage load error");
			return;
		}
		// Whitespace around the commas is ignored, and unknown names are skipped.
		String[] split = exUsage.split(",");
		Vector vet=new Vector();
		for(int i=0;i<split.length;i++){
			DERObjectIdentifier s = (DERObjectIdentifier) utilMap.get(split[i].trim());
			if(s!=null){
				vet.add(s);
			}
		}
		
		// If no name matches, the extension is still added, with an empty purpose list.
		gen.addExtension(X509Extensions.ExtendedKeyUsage,
				para.isCritical(), new ExtendedKeyUsage(vet));
	}

}
