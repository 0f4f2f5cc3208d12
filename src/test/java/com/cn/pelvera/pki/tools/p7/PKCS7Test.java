/*
 * Signs data with one or two signers and envelopes it for one or two receivers through PKCS7, over
 * byte arrays and over streams, then verifies and decrypts it. Signers and receivers are added to
 * a PKCS7 object before generating; with none added, generation throws P7Exception. A verification
 * mismatch returns false, while decrypting with a key the envelope was not made for throws
 * P7Exception.
 */
package com.cn.pelvera.pki.tools.p7;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/** PKCS#7 签名和数字信封 */
class PKCS7Test {
	private static final byte[] DATA = "pkcs7 content".getBytes();
	private final KeyPair alice = Fixtures.rsa();
	private final KeyPair bob = Fixtures.rsa();
	/**
	 * Self-signed, so each key pair serves as both its own signer and its own receiver
	 * certificate.
	 */
	private final X509Certificate aliceCert = Fixtures.selfSigned("CN=alice", alice);
	private final X509Certificate bobCert = Fixtures.selfSigned("CN=bob", bob);

	@Test
	void signAndEnvelopeBytesAndStreams() throws Exception {
		PKCS7 p7 = new PKCS7();
		p7.addSigner(alice.getPrivate(), aliceCert);
		p7.addSigner(bob.getPrivate(), bobCert);
		byte[] signed = p7.generateSignedData(DATA);
		// A null certificate checks every signer; passing aliceCert checks against that
		// certificate only.
		assertTrue(p7.verifySign(signed, DATA, null));
		assertTrue(p7.verifySign(signed, DATA, aliceCert));
		// Both signer certificates are carried in the signed data.
		assertEquals(2, p7.getSignerCertFromSignedData(signed).length);
		// The signed data embeds the content, so the content can be pulled out without the
		// original.
		assertArrayEquals(DATA, PKCS7.getPlaintContentFromSignedData(signed));

		ByteArrayOutputStream signedOut = new ByteArrayOutputStream();
		// The stream form writes the signed data to the output stream and is verified against the
		// data stream.
		p7.generateSignedData(new ByteArrayInputStream(DATA), signedOut);
		assertTrue(p7.verifySign(new ByteArrayInputStream(signedOut.toByteArray()), new ByteArrayInputStream(DATA), null));

		PKCS7 envelope = new PKCS7();
		envelope.addReceiverCert(aliceCert);
		envelope.addReceiverCert(bobCert);
		byte[] enveloped = envelope.generateEnvelopedData(DATA);
		// Each added receiver can open the envelope with its own private key.
		assertArrayEquals(DATA, envelope.decryptEnvelopedData(enveloped, bob.getPrivate()));
		ByteArrayOutputStream envelopedOut = new ByteArrayOutputStream();
		envelope.generateEnvelopedData(new ByteArrayInputStream(DATA), envelopedOut);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		envelope.decryptEnvelopedData(new ByteArrayInputStream(envelopedOut.toByteArray()), plain, alice.getPrivate());
		assertArrayEquals(DATA, plain.toByteArray());

		PKCS7 byKey = new PKCS7();
		// The receiver is given by a bare public key instead of a certificate, for use with
		// generateEnvelopedDataByPub.
		byKey.addReceiverPubKey(alice.getPublic());
		assertArrayEquals(DATA, byKey.decryptEnvelopedData(byKey.generateEnvelopedDataByPub(DATA), alice.getPrivate()));

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		GFAP7Utils.writeByteStream(copy, new ByteArrayInputStream(DATA));
		assertArrayEquals(DATA, copy.toByteArray());
	}

	@Test
	void eachSignerIsCheckedAgainstItsOwnCertificate() throws Exception {
		// 一个签名者的签名是用另一个的私钥做的, 不论它排在前后, 另一个签名者仍然验证通过
		for (KeyPair key : new KeyPair[] { alice, bob }) {
			PKCS7 p7 = new PKCS7();
			// Both signer entries use the same private key, so one matches its certificate and one
			// does not.
			p7.addSigner(key.getPrivate(), aliceCert);
			p7.addSigner(key.getPrivate(), bobCert);
			assertTrue(p7.verifySign(p7.generateSignedData(DATA), DATA, null));
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			p7.generateSignedData(new ByteArrayInputStream(DATA), signed);
			assertTrue(p7.verifySign(new ByteArrayInputStream(signed.toByteArray()), new ByteArrayInputStream(DATA), null));
		}
	}

	@Test
	void wrongDataKeyOrSignerFails() throws Exception {
		PKCS7 p7 = new PKCS7();
		p7.addSigner(alice.getPrivate(), aliceCert);
		byte[] signed = p7.generateSignedData(DATA);
		// Changed content, or a certificate that signed nothing, returns false.
		assertFalse(p7.verifySign(signed, "changed".getBytes(), null));
		assertFalse(p7.verifySign(signed, DATA, bobCert));
		assertFalse(p7.verifySign(new ByteArrayInputStream(signed), new ByteArrayInputStream(DATA), bobCert));

		PKCS7 envelope = new PKCS7();
		envelope.addReceiverCert(aliceCert);
		byte[] enveloped = envelope.generateEnvelopedData(DATA);
		// Decryption with a key that is not among the receivers throws rather than returning null.
		assertThrows(P7Exception.class, () -> envelope.decryptEnvelopedData(enveloped, bob.getPrivate()));
		assertThrows(P7Exception.class, () -> envelope.decryptEnvelopedData(new ByteArrayInputStream(enveloped),
				new ByteArrayOutputStream(), bob.getPrivate()));
		assertThrows(P7Exception.class, () -> new PKCS7().generateSignedData(DATA));
		assertThrows(P7Exception.class, () -> new PKCS7().generateEnvelopedData(DATA));
	}
}
