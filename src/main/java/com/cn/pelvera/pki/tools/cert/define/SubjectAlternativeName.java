/*
 * Encodes an object identifier paired with a UTF-8 string as a two-element DER SEQUENCE, with the
 * identifier first.
 */
package com.cn.pelvera.pki.tools.cert.define;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

public class SubjectAlternativeName extends ASN1Encodable{

	DERObjectIdentifier id;
	DERUTF8String value;
	
	/**
	 * Both values are converted to ASN.1 form here, so toASN1Object only assembles the two stored
	 * objects.
	 */
	public SubjectAlternativeName(String idStr,String val){
		id = new DERObjectIdentifier(idStr);
		value=new DERUTF8String(val);
	}
	
	
	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector av=new ASN1EncodableVector();
		av.add(id);
		av.add(value);
		return new DERSequence(av);
	}
}
