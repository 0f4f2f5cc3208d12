/*
 * Provides string and Bouncy Castle X509Name helpers for distinguished names. They reverse RDN
 * order, cut suffixes at an attribute, keep a fixed set of attributes, and turn a DN into parallel
 * lists of LDAP attribute names and values. The plain-string methods split on every comma with no
 * escape handling, while the X509Name-based ones rely on that parser.
 */
package com.cn.pelvera.pki.tools.dn;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

public class DNLDAPUtil {

	/**
	 * Splits on each comma and rejoins in reverse order, so "c=cn,o=x,cn=a" becomes
	 * "cn=a,o=x,c=cn". Spaces after commas are kept as they were.
	 */
	public static String convert(String dn) {
		StringBuffer str = new StringBuffer(100);
		String[] sp = dn.split(",");
		for (int i = sp.length - 1; i >= 0; i--) {
			str.append(sp[i]);
			if (i != 0) {
				str.append(",");
			}
		}
		return str.toString();
	}

	/**
	 * Matching is case-insensitive but the returned suffix keeps the original case: split "ou=" on
	 * "cn=a,OU=b,OU=c" gives "OU=c". Returns null when split does not occur.
	 */
	public static String getDNAfter(String split, String dn) {
		split = split.toLowerCase();
		String temp = dn.toLowerCase();
		int last = temp.lastIndexOf(split);
		if (last != -1) {
			return dn.substring(last);
		}

		return null;
	}

	/**
	 * Keeps only cn, o, st, c and sn, in input order with lowercase keys, and drops every other
	 * attribute; the trailing comma is trimmed. A DN that X509Name cannot parse gives null.
	 */
	public static String getPubDN(String dn) {
		X509Name name = null;
		try {
			name = new X509Name(dn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		StringBuffer strRes = new StringBuffer(1024);
		Vector v = name.getOIDs();
		Vector v1 = name.getValues();

		for (int i = 0; i < v.size(); i++) {
			DERObjectIdentifier der = (DERObjectIdentifier) v.get(i);
			String id = der.getId();
			if (id.equals(X509Name.CN.getId())) {
				String s = (String) v1.get(i);
				strRes.append("cn=" + s + ",");
			}
			if (id.equals(X509Name.O.getId())) {
				String s = (String) v1.get(i);
				strRes.append("o=" + s + ",");
			}
			if (id.equals(X509Name.ST.getId())) {
				String s = (String) v1.get(i);
				strRes.append("st=" + s + ",");
			}
			if (id.equals(X509Name.C.getId())) {
				String s = (String) v1.get(i);
				strRes.append("c=" + s + ",");
			}

			if (id.equals(X509Name.SURNAME.getId())) {
				String s = (String) v1.get(i);
				strRes.append("sn=" + s + ",");
			}
		}

		if (strRes.length() > 0)
			strRes.setLength(strRes.length() - 1);
		return strRes.toString();
	}

	/**
	 * Collects each suffix that starts at an occurrence of split, from the last one backwards:
	 * "ou=" on "cn=a,ou=b,ou=c" gives ["ou=c", "ou=b,ou=c"]. No match gives an empty array.
	 */
	public static String[] getMannyAfter(String split, String dn) {
		List list = new ArrayList();
		split = split.toLowerCase();
		String temp = dn.toLowerCase();
		int last = temp.lastIndexOf(split);
		while (last != -1) {
			String sub = dn.substring(last);
			list.add(sub);
			// Searching only the part before the current match moves the next lastIndexOf further
			// left, which is what ends the loop.
			temp = dn.substring(0, last).toLowerCase();
			last = temp.lastIndexOf(split);
		}
		return (String[]) list.toArray(new String[] {});
	}

	public static String getDNName(String dn) {
		X509Name name = new X509Name(dn);
		Vector v = name.getOIDs();
		Vector v1 = name.getValues();
		for (int i = 0; i < v.size(); i++) {
			DERObjectIdentifier der = (DERObjectIdentifier) v.get(i);
			String s = (String) v1.get(i);
		}

		return null;
	}

	/**
	 * Returns two equal-length lists, short attribute names and their values, matched by position.
	 * The reverse flag is passed to X509Name to flip RDN order. Names come from
	 * X509Name.DefaultSymbols, with "e" renamed "mail".
	 */
	public static List[] getLDAPName(String certDN, boolean reverse) {
		X509Name name = new X509Name(reverse, certDN);
		Vector vet1 = name.getOIDs();
		Vector vet = name.getValues();
		Hashtable table = X509Name.DefaultSymbols;
		List listKey = new ArrayList();
		List listVal = new ArrayList();

		for (int i = 0; i < vet1.size(); i++) {
			DERObjectIdentifier id = (DERObjectIdentifier) vet1.get(i);

			String key = (String) table.get(id);
			if (key.equalsIgnoreCase("e")) {
				key = "mail";
			}
			listKey.add(key);
			listVal.add(vet.get(i));

		}
		return new List[] { listKey, listVal };
	}

	public static void main(String[] sa) {
		long t = System.currentTimeMillis();

		String certDN = "c=cn,st=beijing,l=beijing,o=dd,ou=444,e=user@mail.example,ou=444,cn=5,uid=ddd,DC=44";
		getLDAPName(certDN, true);

		long t1 = System.currentTimeMillis();

	}

}
