/*
 * Reads X.509 CRLs through the JDK CertificateFactory from DER bytes, PEM text or a stream, and
 * looks up revocation entries by certificate or by hex serial number. Each reader prints the stack
 * trace and returns null on failure. The three string constants are the keys of the map returned
 * by the serial-based isRevoked.
 */
package com.cn.pelvera.pki.tools.crl;

import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sun.misc.BASE64Decoder;

public class X509CRLParse {
	private static final String head = "-----BEGIN X509 CRL-----";

	private static final String tail = "-----END X509 CRL-----";

	public final static String CrlSerail = "CrlSerail";

	public final static String CrlReason = "CrlReason";

	public final static String CrlDate = "CrlDate";

	public static X509CRL getX509CRL(byte[] byteCRL) {
		ByteArrayInputStream baiscrl = new ByteArrayInputStream(byteCRL);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
			X509CRL crl = (X509CRL) cf
					.generateCRL(baiscrl);
			baiscrl.close();
			return crl;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The Base64 body is the text between the end of the header and the start of the footer, and
	 * null is returned if either marker is missing. Text before the header or after the footer is
	 * ignored.
	 */
	public static X509CRL getX509CRL(String formatCrl) {
		int begin = formatCrl.indexOf(head);
		int end = formatCrl.indexOf(tail);
		if (begin == -1 || end == -1) {
			return null;
		}
		// Skipping past the 24-character header leaves begin at the first character of the body.
		begin += head.length();

		String str = formatCrl.substring(begin, end);
		byte[] decoded = null;
		try {
			decoded = new BASE64Decoder().decodeBuffer(str);
		} catch (IOException ex1) {
			ex1.printStackTrace();
			return null;
		}
		ByteArrayInputStream baiscrl = new ByteArrayInputStream(decoded);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
			return (X509CRL) cf
					.generateCRL(baiscrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 1 when the CRL lists the certificate's serial and 0 otherwise; a null crl throws.
	 */
	public static int isRevoked(X509CRL crl, X509Certificate cert) {
		if (crl.isRevoked(cert))
			return 1;
		return 0;
	}

	/**
	 * serial is hex. Returns null when the serial is not listed. CrlReason is the entry's reason
	 * code, 0 when it carries none.
	 */
	public static Map isRevoked(X509CRL crl, String serial) {
		// An invalid hex serial throws NumberFormatException, which this method does not catch.
		X509CRLEntry entry = crl.getRevokedCertificate(new BigInteger(
				serial, 16));
		if (entry == null) {
			return null;
		}
		Date date = entry.getRevocationDate();
		CRLReason crlReason = entry.getRevocationReason();
		// CRLReason constants are declared in reason-code order, so ordinal() yields the code.
		// KEY_COMPROMISE, which CRLTool writes, gives 1.
		int reason = crlReason == null ? 0 : crlReason.ordinal();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(CrlSerail, serial);
		map.put(CrlReason, new Integer(reason));
		map.put(CrlDate, date);
		return map;
	}

	/**
	 * The stream is neither closed nor reset here; the caller owns it.
	 */
	public static X509CRL getX509CRL(InputStream baiscrl) {
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
			return (X509CRL) cf
					.generateCRL(baiscrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a certificate file and a CRL file and discards both results.
	 */
	public static void crl() {
		String tCert = FileUtil.getStrByFile("c:/testA.cer");
		X509Cert.x509CertByCertBin(tCert);

		byte[] tCrl = FileUtil.getBytesByFile("c:/crl1.crl");
		getX509CRL(tCrl);
	}

	public static void main(String[] arg) {
		byte[] val = FileUtil.getBytesByFile("c:/11.crl");
		X509CRL c = getX509CRL(val);
		// Prints how many entries the parsed CRL lists.
		System.out.println(c.getRevokedCertificates().size());

	}
}
