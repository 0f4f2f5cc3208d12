/*
 * Exercises the DA crypto-machine container opened through KeyFactory.DAJCE with an empty PIN,
 * where the name selects a key on the machine. Every key call passes 1024 in the usage position.
 * The second test issues a certificate through the machine's provider, then runs
 * SignTestCACertDevice, which works with files under c:/. The third runs the machine's self-test
 * programs and counts the success markers in their captured output.
 */
package com.cn.pelvera.pki.key.da;

import static org.junit.jupiter.api.Assertions.*;

import com.cn.pelvera.pki.Fixtures;
import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.test.DAJCEFullTest;
import com.cn.pelvera.pki.test.SignTestCACertDevice;
import com.cn.pelvera.pki.test.TestDA;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.cert.X509CertFactory;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.pki.tools.p7.P7Chain;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;
import com.cn.pelvera.util.FileUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DA 加密机 */
class DAKeyAppTest {
	private static final byte[] DATA = "machine".getBytes();

	@BeforeAll
	static void config() {
		PKIInit.setConfig(new PKIConfig());
	}

	private static KeyApi open(String keyNumber) throws Exception {
		return Fixtures.open(KeyFactory.DAJCE, "", keyNumber);
	}

	@Test
	void cryptoMachineContainer() throws Exception {
		KeyApi da = open("RsaKeyOne");
		KeyPair pair = da.getKeyPair(1024);
		assertEquals(pair.getPublic(), da.getPublicKey(1024));
		assertEquals(pair.getPrivate(), da.getPrivate(1024));
		assertTrue(da.verify(pair.getPublic(), da.sign(DATA, 1024), DATA));
		assertArrayEquals(DATA, da.decrypt(da.encrypt(DATA, pair.getPublic()), 1024));
		SecretKey key = da.getSecretKey("DESede", 168);
		assertArrayEquals(DATA, da.symDecrypt(da.symEncrypt(DATA, key), key));

		da.setName("RsaKey2");
		// Switching the name selects another key, so its public key differs from the first pair's.
		assertNotEquals(pair.getPublic(), da.getPublicKey(1024));
		assertFalse(da.verify(da.getPublicKey(1024), da.sign(DATA, 1024), "other".getBytes()));
	}

	@Test
	void certificateSignedThroughTheMachine() throws Exception {
		KeyApi da = open("RsaKey1");
		PKICertTemplet tem = new PKICertTemplet();
		tem.setSubjectDN("CN=root,OU=bjgy,O=innerCA,C=cn");
		tem.setIssuerPri(da.getPrivate(1024));
		// The shared static provider is switched to the machine's JCE provider for this
		// certificate; Fixtures.cert switches it back.
		X509CertFactory.provider = "DatechCrypto";
		X509Certificate cert = X509CertFactory.genX509Cert(tem, CodeGenUtil.genSerialNumber(128),
				KeyTools.getBase64ByPubKey(da.getPublicKey(1024)), DateUtil.addMonth(new Date(), 12));
		cert.verify(da.getPublicKey(1024));

		// SignTestCACertDevice 的证书按 setNotAfter(60) 有效 60 个月
		Files.createDirectories(Paths.get("c:"));
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("certTemplet.xml")) {
			// The template is placed at c:/root.xml before SignTestCACertDevice.main runs, and the
			// test then reads c:/singleRoot.cer.
			Files.copy(in, Paths.get("c:/root.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		SignTestCACertDevice.main(new String[0]);
		X509Certificate single = X509Cert.x509CertByCertBin(FileUtil.getStrByFile("c:/singleRoot.cer"));
		single.verify(single.getPublicKey());
		// A 60-month validity passes this 59-month bound with one month to spare; the notAfter
		// date serves as the failure message.
		assertTrue(single.getNotAfter().after(DateUtil.addMonth(single.getNotBefore(), 59)), single.getNotAfter().toString());

		// genP7 把 c:/resp.cer 的证书链签好写入 c:/resp.p7b
		Files.copy(Paths.get("c:/singleRoot.cer"), Paths.get("c:/resp.cer"), StandardCopyOption.REPLACE_EXISTING);
		// Deleting the old output first means the chain read below can only come from this genP7
		// run.
		Files.deleteIfExists(Paths.get("c:/resp.p7b"));
		new SignTestCACertDevice().genP7();
		assertArrayEquals(new X509Certificate[] { single }, P7Chain.getP7(FileUtil.getBytesByFile("c:/resp.p7b")));
	}

	@Test
	void machinePrograms() throws Exception {
		String text = Fixtures.printed(() -> {
			DAJCEFullTest.main(new String[0]);
			TestDA.main(new String[0]);
		});
		// 除 SSF33/SDBI 外每项自检都通过: 4 组成功, 对称算法一组只在 SSF33 处失败
		assertEquals(4, text.split("测试成功！", -1).length - 1, text);
		// The slice runs from the symmetric test header up to the SSF33 line, so only the
		// algorithms before SSF33 are counted.
		String symmetric = text.substring(text.indexOf("对称加密，解密测试."), text.indexOf("Algorithm: SSF33"));
		assertEquals(8, symmetric.split("ok！", -1).length - 1, symmetric);
		assertTrue(text.contains(" 验证签名......... OK "), text);
		assertTrue(text.contains(" 加解密....... OK"), text);
		assertTrue(text.contains(" 产生新的密钥对......... OK "), text);
	}
}
