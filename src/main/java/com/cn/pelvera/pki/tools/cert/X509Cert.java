/*
 * Converts X.509 certificates and CRLs between JDK objects, DER bytes and Base64 text, using a
 * CertificateFactory of the type in CerType for each parse. Each conversion catches its
 * exceptions, prints them and returns null, so callers detect failure only by a null result.
 * x509CertByCertPath reads a certificate through FileUtil. test1 and test2 parse extensions from a
 * certificate file with Bouncy Castle ASN.1 classes, and main runs test1.
 */
package com.cn.pelvera.pki.tools.cert;

import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * 处理X509格式证书的类
 *
 */
public class X509Cert {
	/**
	 * 证书类型
	 */
	public static String CerType = "X.509";

	/**
	 * 将X509Certificate实例转换为证书的byte[]流
	 * @param x509Cert X509证书实例
	 * @return X509证书的byte[]流
	 */
	public static byte[] CertBinByx509Cert(X509Certificate x509Cert) {
		try {
			return x509Cert.getEncoded();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 将X509Certificate实例转换为Base64编码的字符串
	 * @param x509Cert X509证书实例
	 * @return X509证书的Base64编码字符串
	 */
	public static String CertPemByx509Cert(X509Certificate x509Cert) {
		try {
			// getEncoded yields the DER form; the result is that encoding as Base64 text, without
			// PEM header lines.
			byte[] by = x509Cert.getEncoded();
			BASE64Encoder code = new BASE64Encoder();
			return code.encode(by);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 将证书的byte[]流转换为X509Certificate实例
	 * @param certB 证书的byte[]流
	 * @return X509证书的X509Certificate实例
	 */
	public static X509Certificate x509CertByCertBin(byte[] certB) {
		X509Certificate x509Cert = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance(CerType);
			ByteArrayInputStream bais = new ByteArrayInputStream(certB);
			// generateCertificate reads the first certificate in the stream and accepts DER as
			// well as Base64 text wrapped in header lines.
			x509Cert = (X509Certificate) certificateFactory.generateCertificate(bais);
			bais.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return x509Cert;
	}

	/**
	 * 将证书的Base64流转换为X509Certificate实例
	 * @param certBase64 证书的Base64编码字符串
	 * @return X509证书的X509Certificate实例
	 */
	public static X509Certificate x509CertByCertBin(String certBase64) {
		X509Certificate x509Cert = null;
		InputStream inputstream = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance(CerType);
			BASE64Decoder base64Decoder = new BASE64Decoder();
			// If decoding throws, inputstream stays null and the finally block skips the close.
			byte[] derCertB = base64Decoder.decodeBuffer(certBase64);
			inputstream = new ByteArrayInputStream(derCertB, 0, derCertB.length);

			x509Cert = (X509Certificate) certificateFactory.generateCertificate(inputstream);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inputstream != null) {
					inputstream.close();
				}
			} catch (IOException e) {

			}
		}

		return x509Cert;
	}

	/**
	 * 将X509CRL实例转换为CRL的byte[]流
	 * @param x509Crl X509CRL实例
	 * @return CRL的byte[]流
	 */
	public static byte[] crlBinByx509CRL(X509CRL x509Crl) {
		try {
			return x509Crl.getEncoded();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 将CRL的byte[]流转换为X509CRL实例
	 * @param certB CRL的byte[]流
	 * @return X509CRL实例
	 */
	public static X509CRL crlBin2x509CRL(byte[] certB) {
		X509CRL x509Crl = null;
		try {

			CertificateFactory certificateFactory = CertificateFactory.getInstance(CerType);
			ByteArrayInputStream bais = new ByteArrayInputStream(certB);
			// generateCRL reads the first CRL in the stream; bytes that are not a CRL make the
			// parse throw, and the result stays null.
			x509Crl = (X509CRL) certificateFactory.generateCRL(bais);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return x509Crl;
	}

	/**
	 * 将CRL的Base64流转换为X509CRL实例
	 * @param certBase64 CRL的Base64编码字符串
	 * @return X509CRL实例
	 */
	public static X509CRL crlBin2x509CRL(String certBase64) {
		X509CRL x509Crl = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance(CerType);
			BASE64Decoder base64Decoder = new BASE64Decoder();
			// The input is Base64 of the CRL, decoded the same way as in the certificate overload.
			byte[] derCertB = base64Decoder.decodeBuffer(certBase64);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(derCertB);

			x509Crl = (X509CRL) certificateFactory.generateCRL(bytearrayinputstream);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return x509Crl;
	}

	/**
	 * 读取证书文件并转换为X509Certificate实例
	 * @param filePath 证书文件路径
	 * @return X509证书的X509Certificate实例
	 */
	public X509Certificate x509CertByCertPath(String filePath) {
		// The bytes go to the byte-array overload, where a null or unparsable input ends as a null
		// result.
		byte[] b = FileUtil.getBytesByFile(filePath);
		return x509CertByCertBin(b);
	}

	/**
	 * 将公钥转换为base64编码
	 * 
	 * @param pub
	 * @return
	 */
	public static String getBase64ByPubKey(PublicKey pub) {
		byte[] pubBy = pub.getEncoded();
		return (new BASE64Encoder()).encode(pubBy);
	}

	/**
	 * 测试函数1
	 */
	public void test1() {
		byte[] certBytes = FileUtil.getBytesByFile("c:/lyd.cer");
		X509Certificate cert = x509CertByCertBin(certBytes);
 		// getExtensionValue takes the dotted OID string and returns the DER OCTET STRING around
 		// the extension, or null when it is absent; fromExtensionValue unwraps it.
 		byte[] extValue = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.toString());
		
		try {
			CRLDistPoint point = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(extValue));  
            DistributionPoint[] points = point.getDistributionPoints();  
            DERString  name1 ;
            // Both the first and the second distribution point are read as GeneralNames; with
            // fewer than two points the index throws and the catch prints it.
            GeneralNames gns  = (GeneralNames)points[0].getDistributionPoint().getName();  
            GeneralNames gns1  = (GeneralNames)points[1].getDistributionPoint().getName();  
            GeneralName[] gns2 = gns1.getNames();
            X509Name x509name = X509Name.getInstance(gns2[0].getName());
            byte[] dd1 = gns2[0].getName().getDERObject().getDEREncoded();  
            GeneralName[] vgn = gns.getNames();
   
            for (int j = 0 ; j < vgn.length ; j++) {
            	// Only names with tag number 6 are taken, each cast to DERString, so a later match
            	// replaces an earlier one in name1.
            	if (vgn[j].getTagNo() == 6 ) {
            		name1 = (DERString)vgn[j].getName();
            	}
            }
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 测试函数2
	 */
	public void test2() {
		byte[] certBytes = FileUtil.getBytesByFile("c:/lyd.cer");
		X509Certificate cert = x509CertByCertBin(certBytes);
		// When the certificate lacks this extension, extValue is null.
		byte[] extValue = cert.getExtensionValue("2.5.4.45"); 
		try {
			X509ExtensionUtil.fromExtensionValue(extValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * 将证书的InputStream流转换为X509Certificate实例
	 * @param input 证书的InputStream流
	 * @return X509证书的X509Certificate实例
	 */
	public static X509Certificate x509CertByCertStream(InputStream input) {
		X509Certificate x509Cert = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance(CerType);
			// Leaves the caller's stream open; closing it stays with the caller.
			x509Cert = (X509Certificate) certificateFactory.generateCertificate(input);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return x509Cert;
	}

	public static void main(String[] args) {
		X509Cert test = new X509Cert();
		// test1 needs the certificate file at the fixed path it reads.
		test.test1();
	}

}
