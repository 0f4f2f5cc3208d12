/*
 * Streams PKCS#7 enveloped data between files, so large inputs need not fit in memory.
 * genP7withAES pushes the plaintext file through the stream generator's encrypting OutputStream
 * into P7Path in 10240-byte chunks. getData parses the enveloped file with CMSEnvelopedDataParser
 * and writes each recipient's decrypted stream to srcPath. The static block registers Bouncy
 * Castle for the "BC" name used by both methods, and KeyTest pairs the two through a shared file
 * path.
 */
package com.cn.pelvera.pki.test;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class P7Stream {
	
	  public static Provider provider = new BouncyCastleProvider();
	  
	 public static final String DES_EDE3_CBC=CMSEnvelopedDataGenerator.DES_EDE3_CBC;
	 public static final String RC2_CBC=CMSEnvelopedDataGenerator.RC2_CBC;
	 public static final String IDEA_CBC="1.3.6.1.4.1.188.7.1.1.2";
	 public static final String CAST5_CBC="1.2.840.113533.7.66.10";
	 public static final String AES128_CBC=CMSEnvelopedDataGenerator.AES128_CBC;
	 public static final String AES192_CBC=CMSEnvelopedDataGenerator.AES192_CBC;
	 public static final String AES256_CBC=CMSEnvelopedDataGenerator.AES256_CBC;

	static{
		Security.addProvider(provider);
	}
	
	/**
	 * @param signPri 未使用
	 * @param repCert　交换证书
	 * @param alg 加密算法
	 * @param filePath　明文路径
	 * @param P7Path　密文存储路径
	 * @return
	 */
	public static boolean genP7withAES(PrivateKey signPri,
			X509Certificate repCert, String alg, String filePath, String P7Path)
			throws Exception {
		CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();

		edGen.addKeyTransRecipient(repCert);
		OutputStream bOut = new FileOutputStream(P7Path);

		// Bytes written to out are encrypted and framed into bOut as they arrive.
		OutputStream out = edGen.open(bOut, alg, "BC");

		InputStream in = new FileInputStream(filePath);
		byte[] temp = new byte[10240];
		int count = 0;
		int sum = 0;
		// read returns between 1 and 10240 bytes per call and -1 at end of file, which ends the
		// loop.
		for (int len = in.read(temp); len != -1; len = in.read(temp)) {
			count += len;

			out.write(temp, 0, len);
		}
		// out must be closed before bOut, because closing it writes the final cipher block and the
		// closing structure; closing bOut first would leave a truncated file.
		out.close();
		in.close();
		bOut.close();
		return true;
	}

	public static void getData(PrivateKey repPri, String p7Path, String srcPath)
			throws Exception {
		InputStream in = new FileInputStream(p7Path);
		CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser(in);
		RecipientInformationStore recipients = ep.getRecipientInfos();

		Collection c = recipients.getRecipients();

		Iterator it = c.iterator();
		// One output file serves every recipient, so if more than one recipient decrypts with
		// repPri, their contents are appended one after another.
		OutputStream out=new FileOutputStream(srcPath);
		while (it.hasNext()) {

			RecipientInformation recipient = (RecipientInformation) it.next();

			// The returned stream decrypts lazily as it is read, so a wrong key may only fail once
			// reading starts.
			CMSTypedStream recData = recipient.getContentStream(repPri, "BC");

			InputStream inData = recData.getContentStream();

			BufferedInputStream bInput = new BufferedInputStream(inData);
			BufferedOutputStream bOut = new BufferedOutputStream(out);
			byte[] temp = new byte[10240];
			int len = inData.read(temp);
			int count = 0;
			int sum = 0;
			for (; len != -1; len = inData
					.read(temp)) {
				count += len;
				out.write(temp, 0, len);
			}
		}
		out.close();
		// Closing the parser also releases the underlying file stream opened from p7Path.
		ep.close();

	}
}
