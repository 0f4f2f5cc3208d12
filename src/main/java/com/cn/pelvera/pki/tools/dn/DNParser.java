/*
 * Fills a DN template from a bean's properties using Commons BeanUtils. Each comma-separated RDN
 * whose value holds text between asterisks, like "cn=*name*" or "cn=*a-b*", is replaced with its
 * key plus the property values. Other RDNs are copied as written.
 */
package com.cn.pelvera.pki.tools.dn;

import org.apache.commons.beanutils.BeanUtils;

public class DNParser {

	private static final String SPLIT = ",";

	private static final String FLAG = "*";
	
	private static final String EQUAL = "=";
	
	private static final String CNSPLIT = "-";

	/**
	 * 解析dn中的标现位
	 * 
	 * @param user
	 * @param dnTmp
	 * @return
	 */
	public static String parse(Object user, String dnTmp) {
		// A null template gives "", and a null bean gives the template unchanged.
		if (dnTmp == null) {
			return "";
		}

		if (user == null) {
			return dnTmp;
		}

		String[] tmp = dnTmp.split(SPLIT);
		StringBuffer ret = new StringBuffer(200);

		for (int i = 0; i < tmp.length; i++) {
			String str;
			int t = tmp[i].indexOf(EQUAL);
			// key keeps the "=", e.g. "ou=". An RDN with no "=" gets an empty key.
			String key = tmp[i].substring(0, t + 1);

			if (tmp[i].indexOf(FLAG) != -1) {
				int first = tmp[i].indexOf(FLAG);
				int last = tmp[i].lastIndexOf(FLAG);
				// The flag is the text between the first and last asterisk. Example: template
				// "c=cn,ou=*dept*,cn=*name-id*" with dept null, name "x" and id "7" gives
				// "c=cn,cn=x-7".
				String flag = tmp[i].substring(first + 1, last);
				str = parseFlag(user, key, flag);
			} else {
				str = tmp[i];
			}
			// An RDN that resolved to "" is left out with its separator.
			if (ret.length() > 0 && !str.equals("")) {
				ret.append(SPLIT);
			}
			ret.append(str);
		}

		return ret.toString();
	}

	/**
	 * The whole template is used as one property name. A null value or any exception returns the
	 * template itself.
	 */
	public static String parseByName(Object user, String dnTmp) {
		String val = dnTmp;
		try {
			val = BeanUtils.getProperty(user, dnTmp);
			if (val != null) {
				return val;
			}
			return dnTmp;
		} catch (Exception ex) {
			return dnTmp;
		}
	}

	private static String parseFlag(Object user, String key, String flag) {
		String ret = null;
		try {
			// In the a-b form, both values present gives "x-y". Only one present gives its value
			// alone; none present is handled as an empty value below.
			String[] sp = flag.split(CNSPLIT);
			if (sp.length != 2) {
				Object retObjTmp = BeanUtils.getProperty(user, flag);
				if (retObjTmp != null) {
					ret = retObjTmp.toString();
				}
			}else {
				Object retObj = BeanUtils.getProperty(user, sp[0]);
				Object tmpObj = BeanUtils.getProperty(user, sp[1]);
				if (retObj == null || tmpObj == null) {
					if (tmpObj != null) {
						ret = tmpObj.toString();
					} else if (retObj != null) {
						ret = retObj.toString();
					}
				} else {
					ret = retObj.toString();
					ret = ret + CNSPLIT + tmpObj;
				}
			}
			
		} catch (Exception e) {
			// A missing property or any other lookup error makes the whole RDN vanish from the
			// result.
			e.printStackTrace();
			return "";
		}

		// With no value, ou, l, e and st RDNs are dropped by returning "". Any other key stays as
		// a bare RDN such as "cn=".
		if (ret == null || ret.trim().equals("")) {
			if (key.equalsIgnoreCase("ou=") || key.equalsIgnoreCase("l=")
					|| key.equalsIgnoreCase("e=")
					|| key.equalsIgnoreCase("st=")) {
				return "";
			}
			return key;
		} else {
			return key + ret;
		}
	}
}
