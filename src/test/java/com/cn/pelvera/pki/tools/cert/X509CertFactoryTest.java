/*
 * Issues certificates from the shipped XML templet through X509CertFactory and checks the results:
 * first a self-issued CA, then a user certificate signed by that CA after the same templet is
 * switched to end-entity settings. Further tests cover extension encodings, templet caching, error
 * results and a file-based chain. Each test starts with an empty templet cache and provider "BC",
 * because getCertTemplet hands back one shared cached instance and the tests change it in place.
 */
package com.cn.pelvera.pki.tools.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.test.SignCACert;
import com.cn.pelvera.pki.tools.cert.define.CertExtStrOID;
import com.cn.pelvera.pki.tools.cert.define.SubjectAlternativeName;
import com.cn.pelvera.pki.tools.cert.ext.ExCertAttr;
import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 由 Spring 模板签发证书 */
class X509CertFactoryTest {
	private static final String CADN = "CN=Test CA,O=example,C=CN";
	private static final String TEMPLET = "certTemplet.xml";
	/**
	 * Issuer key for every certificate that issue() makes; it is rebuilt before each test.
	 */
	private KeyPair caKey;

	@BeforeEach
	void freshTemplet() {
		caKey = Fixtures.rsa();
		// Drops cached templets so that setContent and setAction calls from an earlier test do not
		// carry over into this one.
		PKICertTemplet.clear();
		// The provider is a static field shared by all callers of X509CertFactory, so it is reset
		// here rather than left to whatever another test set.
		X509CertFactory.provider = "BC";
	}

	/**
	 * Sets the subject and issuer key, then issues with fixed serial 7 and a validity that ends 12
	 * months from now. The certificate always verifies with caKey's public key, whichever key pair
	 * it certifies.
	 */
	private X509Certificate issue(PKICertTemplet tem, String dn, KeyPair key) {
		tem.setSubjectDN(dn);
		tem.setIssuerPri(caKey.getPrivate());
		return X509CertFactory.genX509Cert(tem, BigInteger.valueOf(7), KeyTools.getBase64ByPubKey(key.getPublic()),
				DateUtil.addMonth(new Date(), 12));
	}

	@Test
	void certificatesFromShippedTemplet() throws Exception {
		PKICertTemplet tem = PKICertTemplet.getCertTemplet(TEMPLET);
		// Subject key and signing key are both caKey, so this result is self-issued and verifies
		// with its own public key.
		X509Certificate ca = issue(tem, CADN, caKey);
		ca.verify(caKey.getPublic());
		// getBasicConstraints returns Integer.MAX_VALUE for a CA with no path length limit and -1
		// for a non-CA, as asserted for the user below.
		assertEquals(Integer.MAX_VALUE, ca.getBasicConstraints());

		// Turns the cached templet into a user templet: the issuer name and certificate are set,
		// ISCA content becomes "0" and the key usage action becomes "SG".
		tem.setIssuerDn(CADN);
		tem.setIssuerCert(ca);
		tem.getEx(ExCertAttr.ISCA).setContent("0");
		tem.getEx(ExCertAttr.KeyUsage).setAction("SG");
		X509Certificate user = issue(tem, "CN=user,O=example,C=CN", Fixtures.rsa());
		user.verify(caKey.getPublic());
		assertEquals(-1, user.getBasicConstraints());
		// Each listed OID must appear as an extension on the user certificate; the assertion
		// message names any that is missing.
		for (String oid : new String[] { "2.5.29.19", "2.5.29.31", "2.5.29.15", "2.5.29.37", "2.16.840.1.113730.1.1",
				"2.5.29.32", "1.2.156.1.8888.2", "2.5.29.17", "2.5.29.9", "2.5.29.14", "2.5.29.35" }) {
			assertNotNull(user.getExtensionValue(oid), oid);
		}
		assertNull(ca.getExtensionValue("2.5.29.35"));
	}

	@Test
	void extensionRules() throws Exception {
		PKICertTemplet tem = PKICertTemplet.getCertTemplet(TEMPLET);
		// getKeyUsage indexes follow the X.509 bit order: 0 is digitalSignature, 1 nonRepudiation,
		// 5 keyCertSign and 6 cRLSign. The default templet gives the CA bits 5 and 6 but not bit
		// 0.
		boolean[] caUsage = issue(tem, CADN, caKey).getKeyUsage();
		assertTrue(caUsage[5] && caUsage[6] && !caUsage[0]);
		// With action "SG" the bits flip: 0 and 1 are set and 5 is clear.
		tem.getEx(ExCertAttr.KeyUsage).setAction("SG");
		X509Certificate user = issue(tem, "CN=user", Fixtures.rsa());
		boolean[] usage = user.getKeyUsage();
		assertTrue(usage[0] && usage[1] && !usage[5]);
		// SG 没有增强型密钥用法列表, 取 EN 的
		assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.2", "1.3.6.1.5.5.7.3.4"), user.getExtendedKeyUsage());

		// fromExtensionValue unwraps the OCTET STRING around the extension before parsing. The
		// templet yields two distribution points, the first named by a URI and the second by a
		// directory name.
		CRLDistPoint crl = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(user.getExtensionValue("2.5.29.31")));
		GeneralName uri = GeneralNames.getInstance(crl.getDistributionPoints()[0].getDistributionPoint().getName()).getNames()[0];
		GeneralName dir = GeneralNames.getInstance(crl.getDistributionPoints()[1].getDistributionPoint().getName()).getNames()[0];
		assertEquals(GeneralName.uniformResourceIdentifier, uri.getTagNo());
		assertEquals(GeneralName.directoryName, dir.getTagNo());

		// Type 0 (otherName) entries are dropped and the rest become "tag:value" strings. Tag 2 is
		// a DNS name and tag 1 an email address, and they appear in templet order.
		List<String> names = Arrays.asList(user.getSubjectAlternativeNames().stream()
				.filter(n -> !n.get(0).equals(0)).map(n -> n.get(0) + ":" + n.get(1)).toArray(String[]::new));
		assertEquals(Arrays.asList("2:www.ca.example", "1:user@ca.example"), names);

		// Subject directory attributes keep templet order: place of birth as a string first, then
		// date of birth as a GeneralizedTime at midnight UTC.
		SubjectDirectoryAttributes sda = SubjectDirectoryAttributes.getInstance(
				X509ExtensionUtil.fromExtensionValue(user.getExtensionValue("2.5.29.9")));
		Attribute placeOfBirth = (Attribute) sda.getAttributes().get(0);
		assertEquals("1.3.6.1.5.5.7.9.2", placeOfBirth.getAttrType().getId());
		assertEquals("333333中国", ((DERString) placeOfBirth.getAttrValues().getObjectAt(0)).getString());
		Attribute dateOfBirth = (Attribute) sda.getAttributes().get(1);
		assertEquals("1.3.6.1.5.5.7.9.1", dateOfBirth.getAttrType().getId());
		assertEquals("19980504000000Z", DERGeneralizedTime.getInstance(dateOfBirth.getAttrValues().getObjectAt(0)).getTimeString());
	}

	@Test
	void signCaCertIssuesAChainFromTheRoot() throws Exception {
		Files.createDirectories(Paths.get("c:"));
		// SignCACert reads these keystores and empty templets by fixed path; the CA keystore holds
		// caKey under alias "caRoot".
		Fixtures.saveJks(caKey, "caRoot", "<keystore-password>", "c:/key.key");
		Fixtures.saveJks(Fixtures.rsa(), "gfaTestRoot", "<keystore-password>", "c:/gfaTestRoot.key");
		for (String file : new String[] { "c:/sampleUser.xml", "c:/caServer.xml", "c:/singlefield.xml" }) {
			Fixtures.emptyTemplet(file);
		}
		// Removed first, so the later read of c:/user2.cer passes only if signUser writes the file
		// again.
		Files.deleteIfExists(Paths.get("c:/user2.cer"));
		// The root, CA and user steps run in this order. The checks below read the three
		// certificate files and expect each one to be signed by the one before it.
		SignCACert.selfRoot();
		SignCACert.signCA();
		SignCACert.signUser();
		X509Certificate root = X509Cert.x509CertByCertBin(FileUtil.getBytesByFile("c:/ccc.cer"));
		X509Certificate ca = X509Cert.x509CertByCertBin(FileUtil.getStrByFile("c:/ca1.cer"));
		X509Certificate user = X509Cert.x509CertByCertBin(FileUtil.getStrByFile("c:/user2.cer"));
		assertEquals(root.getSubjectX500Principal(), ca.getIssuerX500Principal());
		ca.verify(root.getPublicKey());
		assertEquals(ca.getSubjectX500Principal(), user.getIssuerX500Principal());
		user.verify(ca.getPublicKey());
	}

	@Test
	void templetLoading() throws Exception {
		PKICertTemplet cached = PKICertTemplet.getCertTemplet(TEMPLET);
		// A second lookup by the same name returns the very same cached object until remove()
		// drops it.
		assertSame(cached, PKICertTemplet.getCertTemplet(TEMPLET));
		PKICertTemplet.remove(TEMPLET);
		assertNotSame(cached, PKICertTemplet.getCertTemplet(TEMPLET));

		String xml;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(TEMPLET)) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// 程序用 c:/root.xml 这样的路径, 在 Linux 上是工作目录下的文件夹
		Files.createDirectories(Paths.get("c:"));
		Files.write(Paths.get("c:/root.xml"), xml.getBytes(StandardCharsets.UTF_8));
		// Loading by absolute path and loading from XML text both yield the templet's nine
		// extension keys.
		assertEquals(9, PKICertTemplet.getAbsCertTemplet("c:/root.xml").getExKey().size());
		assertEquals(9, PKICertTemplet.getCertTempletByContent(xml, "utf-8").getExKey().size());
		// Content given under a key is cached there. A later call with null content returns that
		// cached templet, and an unknown key with null content returns null.
		PKICertTemplet byText = PKICertTemplet.getCertTempletContent("text", xml);
		assertSame(byText, PKICertTemplet.getCertTempletContent("text", null));
		assertNull(PKICertTemplet.getCertTempletContent("none", null));
	}

	@Test
	void errorsGiveNoCertificate() {
		PKICertTemplet tem = new PKICertTemplet();
		tem.setSubjectDN(CADN);
		tem.setIssuerPri(caKey.getPrivate());
		String pub = KeyTools.getBase64ByPubKey(caKey.getPublic());
		assertNull(X509CertFactory.genX509Cert(tem, null, pub, new Date()));
		assertNull(X509CertFactory.genX509CertStr(tem, BigInteger.ONE, null, new Date()));
		ExtParas unknown = new ExtParas();
		unknown.setEnName("Unknown");
		tem.addEx(unknown);
		assertNull(X509CertFactory.genX509Cert(tem, BigInteger.ONE, pub, new Date()));
	}

	@Test
	void definedStructuresReadBack() throws Exception {
		ASN1Object der = (ASN1Object) new CertExtStrOID("user-0001").getDERObject();
		assertEquals("user-0001", CertExtStrOID.getInstance(ASN1Sequence.getInstance(der.getEncoded())).getUserID());
		assertNull(CertExtStrOID.getInstance(ASN1Sequence.getInstance(new CertExtStrOID((String) null).getEncoded())).getUserID());
		ASN1Sequence san = ASN1Sequence.getInstance(new SubjectAlternativeName("1.2.3", "v").getEncoded());
		assertEquals("1.2.3", san.getObjectAt(0).toString());
		assertEquals("v", san.getObjectAt(1).toString());
	}
}
