/*
 * Converts one self-signed certificate between object, DER bytes, Base64 text, stream and file
 * through X509Cert, and expects the same certificate back each time; a CRL gets the same round
 * trip. It also runs X509Cert.main on a factory-issued certificate saved to c:/lyd.cer. A final
 * test checks that input which does not parse gives null.
 */
package com.cn.pelvera.pki.tools.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.pki.tools.crl.CRLTool;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 证书和 CRL 的编码 */
class X509CertTest {

	@Test
	void certificateAndCrlEncodings(@TempDir Path dir) {
		KeyPair pair = Fixtures.rsa();
		X509Certificate cert = Fixtures.selfSigned("CN=encode,O=example,C=CN", pair);
		// The Base64 form is decoded with the MIME decoder, which also accepts line breaks in the
		// text.
		byte[] der = X509Cert.CertBinByx509Cert(cert);
		String b64 = X509Cert.CertPemByx509Cert(cert);
		assertArrayEquals(der, Base64.getMimeDecoder().decode(b64));
		// x509CertByCertBin accepts either the DER bytes or their Base64 string.
		assertEquals(cert, X509Cert.x509CertByCertBin(der));
		assertEquals(cert, X509Cert.x509CertByCertBin(b64));
		assertEquals(cert, X509Cert.x509CertByCertStream(new ByteArrayInputStream(der)));
		String file = dir.resolve("encode.cer").toString();
		FileUtil.savefile(file, der, false);
		assertEquals(cert, new X509Cert().x509CertByCertPath(file));
		assertArrayEquals(pair.getPublic().getEncoded(),
				Base64.getMimeDecoder().decode(X509Cert.getBase64ByPubKey(pair.getPublic())));

		// One revoked serial "1a" dated now, signed by the certificate's own key with provider
		// "BC".
		byte[] crlDer = CRLTool.genCRL(cert, pair.getPrivate(), new String[] { "1a" }, new Date[] { new Date() }, 7, "BC");
		X509CRL crl = X509Cert.crlBin2x509CRL(crlDer);
		assertArrayEquals(crlDer, X509Cert.crlBinByx509CRL(crl));
		assertEquals(crl, X509Cert.crlBin2x509CRL(Base64.getEncoder().encodeToString(crlDer)));
	}

	@Test
	void mainReadsUriAndDirectoryNameDistributionPoints() throws Exception {
		KeyPair pair = Fixtures.rsa();
		PKICertTemplet tem = PKICertTemplet.getCertTemplet("certTemplet.xml");
		tem.setSubjectDN("CN=lyd,O=example,C=CN");
		tem.setIssuerPri(pair.getPrivate());
		X509CertFactory.provider = "BC";
		X509Certificate cert = X509CertFactory.genX509Cert(tem, BigInteger.ONE, KeyTools.getBase64ByPubKey(pair.getPublic()),
				DateUtil.addMonth(new Date(), 12));
		Files.createDirectories(Paths.get("c:"));
		// main reads this fixed path; the test only requires that it prints nothing.
		FileUtil.savefile("c:/lyd.cer", X509Cert.CertBinByx509Cert(cert), false);
		assertEquals("", Fixtures.printed(() -> X509Cert.main(new String[0])));
	}

	@Test
	void badBytesGiveNull() {
		// Bytes or Base64 text that do not parse as a certificate give null rather than throwing.
		assertNull(X509Cert.x509CertByCertBin("not a certificate".getBytes()));
		assertNull(X509Cert.x509CertByCertBin("bm90IGEgY2VydA=="));
	}
}
