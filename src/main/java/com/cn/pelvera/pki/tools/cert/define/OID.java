/*
 * Declares one shared object identifier constant, built once from its dotted string.
 */
package com.cn.pelvera.pki.tools.cert.define;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class OID {
	public static final DERObjectIdentifier UserID = new DERObjectIdentifier("1.3.6.1.4.1.939.65");


}
