/*
 * Checks DN string helpers: reordering, public DN filtering, CN and value lookup, and LDAP
 * attribute naming. It also covers template filling from object getters by DNParser and quoting in
 * X509DNTokenizer. The last two tests cover null, blank or unparsable input and empty
 * placeholders.
 */
package com.cn.pelvera.pki.tools.dn;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.tools.cert.X509DNTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x509.X509Name;
import org.junit.jupiter.api.Test;

/** DN 工具 */
class DNToolsTest {
	private static final String DN = "C=CN,O=acme,OU=dev,CN=alice";

	/** DNParser 读取属性的用户 */
	public static class User {
		private final String name;
		private final String code;

		public User(String name, String code) {
			this.name = name;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}
	}

	@Test
	void dnTools() {
		// The sample DN runs country first; these helpers give it back with CN first.
		assertEquals("CN=alice,OU=dev,O=acme,C=CN", DNUtil.convert(DN));
		assertEquals("CN=alice,OU=dev,O=acme,C=CN", DNUtil.getSortDn(DN, true));
		assertEquals("CN=alice,OU=dev,O=acme,C=CN", DNUtil.getSortDnASC(DN));
		assertEquals("cn=x,o=y", DNUtil.getSortDnASC("cn=x,o=y"));
		// getPubDN keeps C, ST, O and CN, drops OU, lowercases the keys and keeps the input order.
		assertEquals("o=acme,cn=alice", DNUtil.getPubDN("O=acme,OU=dev,CN=alice"));
		assertEquals("c=CN,st=Shanxi,o=acme,cn=bob", DNUtil.getPubDN("C=CN,ST=Shanxi,O=acme,OU=ops,CN=bob"));
		assertEquals("alice", DNUtil.getCN(DN));
		assertTrue(DNUtil.isVaildDN(DN));
		// Every value of a repeated attribute is returned, in DN order.
		assertEquals(Arrays.asList("dev", "qa"), DNUtil.getValbyDN("OU=dev,OU=qa,CN=a", X509Name.OU));

		assertEquals("CN=alice,OU=dev,O=acme,C=CN", DNLDAPUtil.convert(DN));
		// Returns the DN from the first RDN with the given key to the end, in CN-first order.
		assertEquals("OU=dev,CN=alice", DNLDAPUtil.getDNAfter("ou=", DN));
		assertEquals("cn=alice,sn=li,o=acme,c=CN", DNLDAPUtil.getPubDN("CN=alice,SURNAME=li,O=acme,C=CN"));
		assertEquals("c=CN,o=acme,cn=bob", DNLDAPUtil.getPubDN("C=CN,O=acme,CN=bob"));
		// Returns each suffix that starts at an "ou=" RDN, shortest first.
		assertArrayEquals(new String[] { "ou=b", "ou=a,ou=b" }, DNLDAPUtil.getMannyAfter("ou=", "ou=a,ou=b"));
		// Index 0 holds LDAP attribute names, with E shown as "mail", and index 1 holds the
		// matching values.
		List[] ldap = DNLDAPUtil.getLDAPName("CN=alice,E=a@acme.example", false);
		assertEquals(Arrays.asList("CN", "mail"), ldap[0]);
		assertEquals(Arrays.asList("alice", "a@acme.example"), ldap[1]);

		User user = new User("alice", "007");
		// "*name-code*" joins both properties with "-".
		assertEquals("cn=alice-007,o=acme", DNParser.parse(user, "cn=*name-code*,o=acme"));
		assertEquals("alice", DNParser.parseByName(user, "name"));

		List<String> tokens = new ArrayList<>();
		// A quoted value and a backslash-escaped comma each stay inside one token, and the quotes
		// and backslash are removed.
		X509DNTokenizer tokenizer = new X509DNTokenizer("sn=999,t=\"a,b\",u=c\\,d");
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		assertEquals(Arrays.asList("sn=999", "t=a,b", "u=c,d"), tokens);
	}

	@Test
	void cnAndValidityRules() {
		// Null input gives "", but a DN without a CN gives null.
		assertEquals("", DNUtil.getCN(null));
		assertNull(DNUtil.getCN("O=acme,C=CN"));
		assertFalse(DNUtil.isVaildDN("CN= ,O=acme"));
		assertFalse(DNUtil.isVaildDN("not a dn"));
		assertNull(DNUtil.getPubDN("not a dn"));
		assertNull(DNLDAPUtil.getDNAfter("l=", DN));
	}

	@Test
	void parserPlaceholders() {
		// A null property drops out together with its "-". An RDN left empty is removed when other
		// RDNs remain, but a lone RDN stays as "cn=".
		assertEquals("cn=alice", DNParser.parse(new User("alice", null), "cn=*name-code*"));
		assertEquals("cn=007", DNParser.parse(new User(null, "007"), "cn=*name-code*"));
		assertEquals("cn=", DNParser.parse(new User(null, null), "cn=*name-code*"));
		assertEquals("o=acme", DNParser.parse(new User(null, null), "ou=*name*,o=acme"));
		assertEquals("o=acme", DNParser.parse(new User(null, null), "ou=*name-code*,o=acme"));
		assertEquals("cn=alice", DNParser.parse(new User("alice", null), "cn=*name*,ou=*code*"));
		// A null object leaves the template unchanged, and an unknown property name comes back as
		// itself.
		assertEquals("cn=*x*", DNParser.parse(null, "cn=*x*"));
		assertEquals("missing", DNParser.parseByName(new User("a", "b"), "missing"));
	}
}
