package com.cn.pelvera.pki.tools.cert;

import java.util.ArrayList;

/**
 * 证书 DN 工具
 */
public class CertTools {

	/**
	 * 取 dn 中所有名为 dnpart (不区分大小写) 的部分的值, 按出现顺序; 没有则返回空列表.
	 * 例如 ("dNSName=a.example,rfc822Name=b@example.com", "rfc822name") 得到 ["b@example.com"].
	 */
	public static ArrayList getPartsFromDN(String dn, String dnpart) {
		ArrayList parts = new ArrayList();
		if (dn == null || dnpart == null) {
			return parts;
		}
		X509DNTokenizer tokenizer = new X509DNTokenizer(dn);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int eq = token.indexOf('=');
			if (eq > 0 && token.substring(0, eq).trim().equalsIgnoreCase(dnpart)) {
				parts.add(token.substring(eq + 1).trim());
			}
		}
		return parts;
	}
}
