/*
 * Adds a SubjectDirectoryAttributes extension holding two attributes, place of birth and date of
 * birth, whose values are fixed in the code rather than read from the template. The template entry
 * named SubjectDirectoryAttributes only decides whether the extension is added at all. Its content
 * and criticality are not read, and the extension is always marked non-critical.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.X509DefaultEntryConverter;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SubjectDirectoryAttributesExCertAttr implements ExCertAttr {
	private static Logger log = Logger.getLogger(SubjectDirectoryAttributesExCertAttr.class);
	private String action="";

	public void setAction(String action) {
		this.action=action;
	}
	public String getAction() {
		return action;
	}
	public void addExtension(X509V3CertificateGenerator gen,PKICertTemplet templet)
	{
		ExtParas para = templet.getEx("SubjectDirectoryAttributes");
		if(para==null)
		{
			log.error("没有匹配的扩展处理项");
			return;
		}
		
		   // The place of birth is a UTF8String held in a single-element SET under the PKIX
		   // placeOfBirth OID.
		   String  placeOfBirth = "333333"+"中国";
			ASN1EncodableVector vec = new ASN1EncodableVector();
			DERUTF8String placeOfBirthValue = new DERUTF8String(placeOfBirth);
			vec.add(placeOfBirthValue);
			DERSet placeOfBirthSet = new DERSet(vec);
			Attribute placeOfBirthAttr = new Attribute(new DERObjectIdentifier("1.3.6.1.5.5.7.9.2"), placeOfBirthSet); 
			 ASN1EncodableVector vec2 = new ASN1EncodableVector();
			 // The default entry converter turns the date string into an ASN.1 value chosen for
			 // the dateOfBirth OID, so the string is expected in GeneralizedTime form.
			 X509DefaultEntryConverter conv = new X509DefaultEntryConverter();
			 DERObject obj = conv.getConvertedValue(new DERObjectIdentifier("1.3.6.1.5.5.7.9.1"), "19980504000000Z");
			 vec2.add(obj);
			 DERSet dateOfBirthSet = new DERSet(vec2);
			 Attribute dateOfBirthAttr = new Attribute(new DERObjectIdentifier("1.3.6.1.5.5.7.9.1"), dateOfBirthSet); 
	        // The attributes are added in this order, place of birth first, and
	        // SubjectDirectoryAttributes keeps that order.
	        Vector vet = new Vector();
			 vet.add(placeOfBirthAttr);
			 vet.add(dateOfBirthAttr);
			 SubjectDirectoryAttributes sda = new SubjectDirectoryAttributes(vet); 
		    gen.addExtension(X509Extensions.SubjectDirectoryAttributes, false, sda);

	    }
}
