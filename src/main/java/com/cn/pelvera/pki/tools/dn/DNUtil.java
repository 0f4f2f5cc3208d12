/*
 * Provides Bouncy Castle X509Name helpers for DNs: reordering, keeping the public attributes,
 * reading CN values and checking that a DN is well formed. Reordering goes through X509Name's
 * reverse flag and its toString, so the output uses X509Name's own attribute spelling. isVaildDN
 * also requires the JNDI LdapName parser to accept the string.
 */
package com.cn.pelvera.pki.tools.dn;

import com.sun.jndi.ldap.LdapName;

import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

public class DNUtil {

	/**
	 * Reverses the RDN order.
	 */
	public static String convert(String dn) {
		X509Name name = new X509Name(true, dn);
		return name.toString();
	}

	/**
	 * Keeps cn, o, st and c in input order and drops the other attributes and the trailing comma.
	 * Unparseable input gives null without printing.
	 */
	public static String getPubDN(String dn) {
		X509Name name = null;
		try {
			name = new X509Name(dn);
		} catch (Exception e) {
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
		}

		if (strRes.length() > 0)
			strRes.setLength(strRes.length() - 1);
		return strRes.toString();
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
	 * sort is passed as X509Name's reverse flag: true reverses the RDN order and false keeps it.
	 */
	public static String getSortDn(String dn, boolean sort) {
		X509Name name = new X509Name(sort, dn);
		return name.toString();
	}

	/**
	 * A DN starting with "CN=" in any case is returned unchanged. Otherwise it is reversed, so
	 * "C=CN,O=x,CN=a" comes back starting with CN=a.
	 */
	public static String getSortDnASC(String dn) {
		String tmpDn = dn.toUpperCase();
		if (tmpDn.startsWith("CN=")) {
			return dn;
		}
		X509Name name = new X509Name(true, dn);
		return name.toString();
	}
	/**
	 * Returns the first CN value. Returns "" for null input and null when there is no CN or the DN
	 * does not parse.
	 */
	public static String getCN(String dn) { 
		if (dn == null) {
			return "";
		}
		try {
			X509Name name = new X509Name(dn);
			// With no CN, get(0) on the empty vector throws and the catch returns null.
			return (String)name .getValues(X509Name.CN).get(0);
			
		} catch (Exception e) {
			return null;
		}
  
	}
	
	/**
	 * Fails on any empty or blank attribute value, on anything X509Name cannot parse and on
	 * anything LdapName rejects. The LdapName check runs only after the values pass.
	 */
	public static boolean isVaildDN(String dn) { 
		try {
			X509Name name = new X509Name(dn);
			Vector v = name.getValues();
			for (int i=0; i<v.size();i++) {
				String str = (String) v.get(i);
				if (str == null || str.trim().equals("")) {
					return false;
				}
			}
			new LdapName(dn);
			return true;
		} catch (Exception e) {
			return false;
		}
  
	}	
	
	/**
	 * Returns every value of the given attribute in DN order; parse errors are not caught.
	 */
	public static Vector getValbyDN (String dn, DERObjectIdentifier flag) {
		X509Name name = new X509Name(dn);
		return name.getValues(flag);
	}
  

	
	public static void main(String[] sa) {
		long t = System.currentTimeMillis();

		String dn = "C=CN,ST1=ss,L=taiyuan,O=L12345678,OU=cc,OU=BA,E=ff,CN=L1234567-13";
		
		boolean ve = DNUtil.isVaildDN(dn);
		System.out.println(ve);
		

	}

}
