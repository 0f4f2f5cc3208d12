/*
 * Two console experiments with UTF-16 text. run turns a hex string into bytes through BigInteger
 * and prints them decoded as UTF-16. run1 prints a string's UTF-16 bytes raw, as hex, and as a DER
 * UTF8String. main calls only run.
 */
package com.cn.pelvera.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.util.encoders.Hex;

public class Test {
	public static void run() {
		String str = "1e200044006f006d00610069006e0043006f006e00740072006f006c006c00650072";
		BigInteger st = new BigInteger(str, 16);
		// toByteArray drops leading zero bytes and adds a zero sign byte when the top bit is set,
		// so the bytes can differ from the hex text.
		byte tt[] = st.toByteArray();
		try {
			String str1 = new String(tt, "UTF-16");
			System.out.println(str1);
		} catch (UnsupportedEncodingException e) {

		}
	}

	public static void run1() {
		String str = "DomainController";
		byte dd[] = null;
		try {
			// Java's "utf-16" encoder writes a big-endian byte-order mark before the characters.
			dd = str.getBytes("utf-16");

		} catch (UnsupportedEncodingException e) {
		}
		System.out.println(new String(dd));
		byte ee[] = Hex.encode(dd);
		System.out.println(new String(ee));
		System.out.println(new DERUTF8String(str).toString());
	}

	public static void main(String[] ss) {
		Test.run();
	}
}
