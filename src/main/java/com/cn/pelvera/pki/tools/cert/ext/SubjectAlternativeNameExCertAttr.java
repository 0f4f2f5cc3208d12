/*
 * Builds the SubjectAlternativeName extension from the template entry stored under that name and
 * adds it to the certificate generator. The entry's content is a String array: element 0 is the
 * OID used for upn OtherNames, and element 1 holds one or more DN-style segments joined by '%'.
 * CertTools.getPartsFromDN searches each segment for guid, upn, dNSName and rfc822name values.
 * Every value found becomes one GeneralName in a single shared vector, which is wrapped into
 * GeneralNames once all segments are processed.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.CertTools;
import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SubjectAlternativeNameExCertAttr implements ExCertAttr {
	private static Logger log = Logger.getLogger(SubjectAlternativeNameExCertAttr.class);
	private String action = "";
	public void setAction(String action) {
		this.action = action;
	}
	public String getAction() {
		return action;
	}
	public void addExtension(X509V3CertificateGenerator gen,PKICertTemplet templet) {
		// If no entry is found, the method ends and the certificate is generated without a
		// SubjectAlternativeName extension.
		ExtParas para = templet.getEx("SubjectAlternativeName");
		if(para==null)
		{
			log.error("没有匹配的扩展处理项");
			return;
		}
		String[] content = (String[])para.getContent();

		// Index 1 is read directly, so the content array must have at least two elements; a null
		// second element stops without adding the extension.
		if(content[1]==null)
		{
			log.error("扩展处理项"+content);
			return;
		}
		// Example: "dNSName=host1%upn=user1" splits into two segments; the first adds one dNSName
		// entry and the second one upn OtherName, in that order.
		String[] con = content[1].split("%");
		ASN1EncodableVector vec = new ASN1EncodableVector();

		for (int i = 0; i < con.length; i++) {

	            List guid = CertTools.getPartsFromDN(con[i],"guid");
	            if (!guid.isEmpty()) {
	                Iterator iter2 = guid.iterator();
	                while (iter2.hasNext()) {
	                    // Guid is constructed as an OtherName [0]
	                    ASN1EncodableVector v = new ASN1EncodableVector();

	                    // The hex text becomes raw bytes, which are wrapped in an octet string and
	                    // explicitly tagged [0] after the fixed type OID, forming an OtherName
	                    // value.
	                    byte[] guidbytes = Hex.decode((String)iter2.next());
	                    if (guidbytes != null) {
	                        v.add(new DERObjectIdentifier("1.3.6.1.4.1.311.25.1"));
	                        v.add(new DERTaggedObject(true, 0, new DEROctetString(guidbytes)));

	                        // Implicit tag 0 marks the sequence as the otherName choice of
	                        // GeneralName.
	                        vec.add(new DERTaggedObject(false, 0, new DERSequence(v)));

	                    } else {
	                        log.error("Cannot decode hexadecimal guid: " + guid);
	                    }

	                }
	            }
	            ArrayList upn = CertTools.getPartsFromDN(con[i],"upn");
	            Iterator iter = upn.iterator();
	            while (iter.hasNext()) {
	                ASN1EncodableVector v = new ASN1EncodableVector();
	                // Element 0 of the content is the type OID for every upn value, so changing it
	                // relabels all upn names in the extension.
	                v.add(new DERObjectIdentifier(content[0]));
	                // Upn is constructed as an OtherName [0] with the configured OID
	                v.add(new DERTaggedObject(true, 0, new DERUTF8String((String)iter.next())));

	                vec.add(new DERTaggedObject(false, 0, new DERSequence(v)));
	            }
	            ArrayList dns = CertTools.getPartsFromDN(con[i],"dNSName");
	            if (!dns.isEmpty()) {
	                Iterator iter1 = dns.iterator();
	                while (iter1.hasNext()) {
	                    // dNSName and rfc822name values are encoded as IA5 strings.
	                    GeneralName gn = new GeneralName(GeneralName.dNSName, new DERIA5String((String)iter1.next()));
	                    vec.add(gn);
	                }
	            }
	            ArrayList email = CertTools.getPartsFromDN(con[i],"rfc822name");
	            if (!email.isEmpty()) {
	                Iterator iter1 = email.iterator();
	                while (iter1.hasNext()) {
	                    GeneralName gn = new GeneralName(GeneralName.rfc822Name, new DERIA5String((String)iter1.next()));
	                    GeneralNames gns = new GeneralNames(gn);
	                    vec.add(gn);
	                }
	            }
	           
		}
        // If no segment yields any value, the vector is empty and an empty GeneralNames is still
        // added; criticality comes from the template entry.
        GeneralNames st = new GeneralNames(new DERSequence(vec));
		gen.addExtension(X509Extensions.SubjectAlternativeName, para.isCritical(), st);
	}
	public static void main(String[] ss)
	{
		
	}
	
}
