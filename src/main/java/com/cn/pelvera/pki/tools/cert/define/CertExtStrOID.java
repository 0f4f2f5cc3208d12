/*
 * ASN.1 wrapper for one optional DisplayText string, encoded as a SEQUENCE that holds that string
 * or is empty. getInstance accepts an existing instance, a sequence, or a tagged object that
 * carries a sequence. The string constructor and getUserID convert to and from plain text.
 */
package com.cn.pelvera.pki.tools.cert.define;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.DisplayText;

public class CertExtStrOID extends ASN1Encodable {
	public static CertExtStrOID getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	/**
	 * A null argument returns null, and any type not listed here throws IllegalArgumentException.
	 */
	public static CertExtStrOID getInstance(Object obj) {
		if (obj == null || obj instanceof CertExtStrOID) {
			return (CertExtStrOID)obj;
		}else if (obj instanceof ASN1Sequence) {
			return new CertExtStrOID((ASN1Sequence)obj);
		}else{
			throw new IllegalArgumentException("unknown object in factory");
		}
	}

	private DisplayText userStr = null;

	public CertExtStrOID(ASN1Sequence seq) {
		// An empty sequence gives a null string. getUserID then returns null, and toASN1Object
		// writes an empty sequence again.
		if(seq.size() == 0){
			userStr = null;
		}else{
			// Only the first element is read, as a DisplayText or the string it encodes to.
			userStr = DisplayText.getInstance(seq.getObjectAt(0));
		}
	}

	public CertExtStrOID(String userStr) {
		if(userStr != null){
			this.userStr = new DisplayText(userStr);
		}else{
			this.userStr = null;
		}
	}

	public String getUserID(){
		if(null!=userStr)
		return userStr.getString();
		return null;
	}
	/**
	 * The sequence holds the string when present and is otherwise empty, so reading it back with
	 * the sequence constructor keeps the null case.
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if(userStr != null) {
			v.add(this.userStr);
		}
		return new DERSequence(v);
	}

	/**
	 * Both branches print getUserID and differ only in the space after the colon; a null string
	 * prints "CertExtStrOID:(null)".
	 */
	public String toString(){
		if(userStr == null){
			return new StringBuilder().append("CertExtStrOID:(").append(getUserID()).append(")").toString();
		}
		return new StringBuilder().append("CertExtStrOID: (").append(getUserID()).append(")").toString();
	}
}
