/*
 * Splits a distinguished-name string into trimmed components on a separator character, which is a
 * comma by default. Double quotes and backslash escapes are honoured. Callers alternate
 * hasMoreTokens and nextToken, which share the index and a reused buffer.
 */
package com.cn.pelvera.pki.tools.cert;

public class X509DNTokenizer {
	private String value;
	private int index;
	private char seperator;
	private StringBuffer buf = new StringBuffer();

	public X509DNTokenizer(String dn) {
		this(dn, ',');
	}

	public X509DNTokenizer(String dn, char seperator) {
		this.value = dn;
		this.index = -1;
		this.seperator = seperator;
	}

	/**
	 * index starts at -1 and equals the string length once the last token is read. An empty string
	 * therefore still yields one empty token.
	 */
	public boolean hasMoreTokens() {
		return index != value.length();
	}

	public String nextToken() {
		if (index == value.length()) {
			return null;
		}

		int end = index + 1;
		boolean quoted = false;
		boolean escaped = false;

		buf.setLength(0);

		while (end != value.length()) {
			char c = value.charAt(end);

			// Quote marks are dropped from the token. A separator inside quotes or after a
			// backslash is kept, so cn=a\,b gives "cn=a,b".
			if (c == '"') {
				if (!escaped) {
					quoted = !quoted;
				} else {
					buf.append(c);
				}
				escaped = false;
			} else {
				if (escaped || quoted) {
					buf.append(c);
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == seperator) {
					break;
				} else {
					buf.append(c);
				}
			}
			end++;
		}

		index = end;
		return buf.toString().trim();
	}

	public static void main(String[] arg) {
		X509DNTokenizer to = new X509DNTokenizer("sn=999,t=asdf");
		while (to.hasMoreTokens()) {
			System.out.println(to.nextToken());
		}
	}
}
