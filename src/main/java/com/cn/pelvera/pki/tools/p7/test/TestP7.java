/*
 * Exercises PKCS7 signing, verification and enveloped encryption and decryption, using two key and
 * certificate pairs loaded once from PKCS#12 files. The static block registers the BouncyCastle
 * provider and fills the shared static fields, and every test method reads those fields. The
 * signing tests build signed data with one or two signers and check it against the original bytes.
 * The envelope tests encrypt for one receiver certificate, decrypt with the matching private key
 * and print how long each step takes. main runs only the stream envelope test, ten times.
 */
package com.cn.pelvera.pki.tools.p7.test;

import com.cn.pelvera.pki.tools.p7.GFAP7Utils;
import com.cn.pelvera.pki.tools.p7.PKCS7;
import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * 此类为测试类，用于测试PKCS7的功能
 */
public class TestP7 {
    /**
     * Each key and certificate comes from the same keystore entry, so a test must decrypt or
     * verify with the pair that matches the receiver or signer certificate it used.
     */
    private static Key userKey1;
    private static Key userKey2;
    private static X509Certificate userCert1;
    private static X509Certificate userCert2;

    static {
	// Registered once when the class loads, before any keystore is opened or any PKCS7 object is
	// built.
	Security.addProvider(new BouncyCastleProvider());
	try {
	    KeyStore keystore = GFAP7Utils
		    .getKeyStore(GFAP7Utils.getCurrClassPath() + "/p12/H8U4BB.p12",
			    "H8U4BB");
	    // Only the first alias is read; if the keystore has none, this pair stays null.
	    Enumeration en = keystore.aliases();
	    if (en.hasMoreElements()) {
		String alias = (String) en.nextElement();
		userKey1 = keystore.getKey(alias, "H8U4BB".toCharArray());
		userCert1 = (X509Certificate) keystore.getCertificate(alias);
	    }

	    keystore = GFAP7Utils.getKeyStore(GFAP7Utils.getCurrClassPath()
		    + "/p12/U5008Z.p12", "U5008Z");
	    en = keystore.aliases();
	    if (en.hasMoreElements()) {
		String alias = (String) en.nextElement();
		userKey2 = keystore.getKey(alias, "U5008Z".toCharArray());
		userCert2 = (X509Certificate) keystore.getCertificate(alias);
	    }
	} catch (Exception e) {
	    // Load errors are only printed, so the fields can stay null and the problem appears later,
	    // when a test first uses them.
	    e.printStackTrace();
	}
    }

    /**
     * 数字签名与验证测试程序
     *@throws Exception
     *
     */
    public static void generateSignedDataTest() throws Exception {
	System.out.println("-----------签名与验证 start-----------------------");
	String sourceData = "test123456";

	PKCS7 pkcs7 = new PKCS7();
	// Signer certificates are requested in the output, and the certificate array read back below
	// is taken from the signed data alone.
	pkcs7.setContainSignCert(true);
	pkcs7.addSigner((PrivateKey) userKey1, userCert1);
	pkcs7.addSigner((PrivateKey) userKey2, userCert2);

	// 生成PKCS7数字签名数据
	byte[] signedData = pkcs7.generateSignedData(sourceData.getBytes());

	System.out.println("签名原文：" + sourceData);
	System.out.println("签名结果：" + new String(Base64.encode(signedData)));

	/*----------------------- 识读结构字节数组 ------------------------*/
	// 验证PKCS7数字签名数据
	boolean status = new PKCS7().verifySign(signedData, sourceData.getBytes(), userCert2);
	System.out.println("验证结果：" + status);
	// 获取数字签名中原始数据
	byte[] content = PKCS7.getPlaintContentFromSignedData(signedData);
	System.out.println("原文数据为：" + new String(content));
	// 获取数字签名中证书数组
	X509Certificate[] signCerts = new PKCS7().getSignerCertFromSignedData(signedData);
	System.out.println("获取签名证书数组长度：" + signCerts.length);
	/*-----------------------------------------------------------------*/
    }

    /**
     * 数字签名验证流数据测试程序
     * @throws Exception
     */
    public static void generateSignedStreamTest() throws Exception {
	String sourceData = "test123456";
	PKCS7 pkcs7 = new PKCS7();
	// No signer certificate is included here, so the verifier below is handed userCert1 directly.
	pkcs7.setContainSignCert(false);
	pkcs7.addSigner((PrivateKey) userKey1, userCert1);
	// 生成数字签名数据
	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	pkcs7.generateSignedData(new ByteArrayInputStream(sourceData.getBytes()), outputStream);
	System.out.println("签名数据：" + new String(Base64.encode(outputStream.toByteArray())));
	// The signed output is wrapped again as an input stream so that the stream form of verifySign
	// can read it.
	ByteArrayInputStream signDataInStream = new ByteArrayInputStream(outputStream.toByteArray());
	// 验证数字签名数据
	boolean resultStatus = new PKCS7().verifySign(signDataInStream, new ByteArrayInputStream(sourceData.getBytes()), userCert1);
	System.out.println("验证签名结果：" + resultStatus);
    }

    /**
     * 单类型数字信封加解密测试
     * @throws Exception
     */
    public static void generateEnvelopedDataTest() throws Exception {
	System.out.println("-----------加减密测试 start-----------------------");
	PKCS7 pkcs7 = new PKCS7();
	// Reads the plaintext from a fixed absolute path, so that file must exist before this test
	// runs.
	String plainStr = FileUtil.getStrByFile("c:/test/data.txt");
	pkcs7.addReceiverCert(userCert1);
	//设置对称密钥长度
	pkcs7.setKeySize(128);
	//设置数字信封加密算法
	pkcs7.setEncryptAlg(PKCS7.AES128_CBC);
	long startTime = System.currentTimeMillis();
	byte[] encryptByte = pkcs7.generateEnvelopedData(plainStr.getBytes());
	long endTime = System.currentTimeMillis();
	// Prints the encryption time in milliseconds, then a space; the decryption time follows on the
	// same line.
	System.out.print(endTime - startTime + " ");
	startTime = System.currentTimeMillis();
	// 解密特定的数字信封数据
	new PKCS7().decryptEnvelopedData(encryptByte, userKey1);
	endTime = System.currentTimeMillis();
	System.out.println(endTime - startTime);
	System.out.println("-----------加减密测试 end-----------------------");
    }

    /**
     * 数字信封流数据加解密测试程序
     * @throws Exception
     */
    public static void generateEnvelopedStreamTest() throws Exception {
	// Encrypts data.txt for userCert2 into data_bak.txt, then decrypts that file with userKey2
	// into myout3.txt.
	FileInputStream inputStream = new FileInputStream(new File("C:/test/data.txt"));
	FileOutputStream outputStream = new FileOutputStream(new File("C:/test/data_bak.txt"));
	PKCS7 pkcs7 = new PKCS7();
	pkcs7.addReceiverCert(userCert2);
	long startTime = System.currentTimeMillis();
	pkcs7.generateEnvelopedData(inputStream, outputStream);
	long endTime = System.currentTimeMillis();
	System.out.print(endTime - startTime + " ");
	long startTime2 = System.currentTimeMillis();
	// Reads back the enveloped file that was written just above.
	FileInputStream envelopedIn = new FileInputStream(new File("C:/test/data_bak.txt"));
	FileOutputStream plainOut = new FileOutputStream(new File("C:/test/myout3.txt"));
	new PKCS7().decryptEnvelopedData(envelopedIn, plainOut, userKey2);
	long endTime2 = System.currentTimeMillis();
	System.out.println(endTime2 - startTime2);
	envelopedIn.close();
	plainOut.close();
	inputStream.close();
	outputStream.close();
    }

    public static void main(String[] args) throws Exception {
	// Each run overwrites the same output files.
	for (int i = 0; i < 10; i++) {
	    generateEnvelopedStreamTest();
	}
    }
}
