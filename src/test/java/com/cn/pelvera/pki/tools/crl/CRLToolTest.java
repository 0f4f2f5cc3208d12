/*
 * Builds CRLs signed by a test CA, once written to a file and once returned as DER. It then parses
 * them with X509CRLParse and looks entries up by certificate and by hex serial. Each test instance
 * gets a fresh CA and two certificates it issued; only "revoked" is listed.
 */
package com.cn.pelvera.pki.tools.crl;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CRL 生成和解析 */
class CRLToolTest {
	private final KeyPair ca = Fixtures.rsa();
	private final X509Certificate caCert = Fixtures.selfSigned("CN=ca", ca);
	private final X509Certificate revoked = Fixtures.cert("CN=revoked", Fixtures.rsa(), "CN=ca", ca.getPrivate());
	private final X509Certificate good = Fixtures.cert("CN=good", Fixtures.rsa(), "CN=ca", ca.getPrivate());

	@Test
	void crlToFileAndBytesThenParsed(@TempDir Path dir) throws Exception {
		String file = dir.resolve("ca.crl").toString();
		// CRLTool takes serials as hex text, the same form that isRevoked reports.
		String serial = revoked.getSerialNumber().toString(16);
		// Reasons pair with serials by index, so the revoked certificate's serial gets reason 1
		// and "1a" (26) gets reason 5.
		assertTrue(CRLTool.genCRL(caCert, ca.getPrivate(), file, new String[] { serial, "1a" }, new int[] { 1, 5 }, 7));
		X509CRL crl = X509CRLParse.getX509CRL(FileUtil.getBytesByFile(file));
		crl.verify(ca.getPublic());
		// The certificate overload answers 1 for a listed certificate and 0 for an unlisted one.
		// The serial overload returns a map of serial, date and reason, or null when the serial is
		// not listed.
		assertEquals(1, X509CRLParse.isRevoked(crl, revoked));
		assertEquals(0, X509CRLParse.isRevoked(crl, good));
		Map entry = X509CRLParse.isRevoked(crl, "1a");
		assertEquals("1a", entry.get(X509CRLParse.CrlSerail));
		assertNotNull(entry.get(X509CRLParse.CrlDate));
		assertEquals(5, entry.get(X509CRLParse.CrlReason));
		assertNull(X509CRLParse.isRevoked(crl, good.getSerialNumber().toString(16)));

		byte[] der = CRLTool.genCRL(caCert, ca.getPrivate(), new String[] { serial }, new Date[] { new Date() }, 7, "BC");
		// The DER is turned into PEM text, which parses back to the same CRL as the DER stream.
		X509CRL fromPem = X509CRLParse.getX509CRL(CRLTool.genCRLPem(der));
		assertEquals(1, X509CRLParse.isRevoked(fromPem, revoked));
		assertEquals(fromPem, X509CRLParse.getX509CRL(new ByteArrayInputStream(der)));
		assertNotNull(fromPem.getExtensionValue("2.5.29.35"));
	}

	@Test
	void badArgumentsAndInput() {
		// Mismatched serial and reason counts, a serial that is not hex, and an unknown provider
		// all fail with false or null. Null DER gives empty PEM text.
		assertFalse(CRLTool.genCRL(caCert, ca.getPrivate(), "x.crl", new String[] { "1" }, new int[0], 7));
		assertFalse(CRLTool.genCRL(caCert, ca.getPrivate(), "x.crl", new String[] { "zz" }, new int[] { 1 }, 7));
		assertNull(CRLTool.genCRL(caCert, ca.getPrivate(), new String[] { "1" }, new Date[] { new Date() }, 7, "NoSuchProvider"));
		assertEquals("", CRLTool.genCRLPem(null));
		assertNull(X509CRLParse.getX509CRL("no markers"));
	}
}
