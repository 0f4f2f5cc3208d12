/*
 * Builds keys, certificates, key stores and templates for the tests from the project's own
 * classes, and captures console output. Loading the class installs a default PKIConfig, so any
 * test that touches Fixtures gets that configuration unless it sets its own afterwards. cert is
 * the core: it fills a bare template, fixes the provider, and issues a one-year certificate for
 * the given public key. selfSigned and saveJks build on it.
 */
package com.cn.pelvera.pki;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509CertFactory;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;
import com.cn.pelvera.util.CodeGenUtil;
import com.cn.pelvera.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * 测试用的密钥和证书, 由项目自己的类产生
 */
public final class Fixtures {
	static {
		PKIInit.setConfig(new PKIConfig());
	}

	public static KeyPair rsa() {
		return new DissymFactory().genKey();
	}

	/** 不带扩展项模板的证书, 由 issuerKey 签发 */
	public static X509Certificate cert(String dn, KeyPair key, String issuerDn, PrivateKey issuerKey) {
		PKICertTemplet tem = new PKICertTemplet();
		tem.setSubjectDN(dn);
		tem.setIssuerDn(issuerDn);
		tem.setIssuerPri(issuerKey);
		// The provider is a shared static that other tests set to a different value, so it is
		// reset on every call.
		X509CertFactory.provider = "BC";
		return X509CertFactory.genX509Cert(tem, CodeGenUtil.genSerialNumber(128),
				KeyTools.getBase64ByPubKey(key.getPublic()), DateUtil.addMonth(new Date(), 12));
	}

	public static X509Certificate selfSigned(String dn, KeyPair key) {
		return cert(dn, key, dn, key.getPrivate());
	}

	/** 把 pair 以 alias 存入新的 JKS 文件, 带自签名证书, 库口令和私钥口令都是 pass */
	public static void saveJks(KeyPair pair, String alias, String pass, String file) throws Exception {
		KeyStore jks = KeyStore.getInstance("JKS");
		// Loading with null creates an empty in-memory store; nothing is read from disk.
		jks.load(null, null);
		// The chain holds a single certificate with DN CN=<alias>, self-signed by the same pair.
		jks.setKeyEntry(alias, pair.getPrivate(), pass.toCharArray(), new Certificate[] { selfSigned("CN=" + alias, pair) });
		try (OutputStream out = new FileOutputStream(file)) {
			jks.store(out, pass.toCharArray());
		}
	}

	/** 在 file 写一个没有扩展项的证书模板 */
	public static void emptyTemplet(String file) throws Exception {
		Files.write(Paths.get(file), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
				+ " http://www.springframework.org/schema/beans/spring-beans.xsd\"><bean id=\"templet\" class=\""
				+ PKICertTemplet.class.getName() + "\"/></beans>").getBytes());
	}

	public interface Code {
		void run() throws Exception;
	}

	/** 运行 code, 返回它打印到 System.out 和 System.err 的内容, 异常堆栈也在内 */
	public static String printed(Code code) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// One autoflushing UTF-8 stream takes both out and err, so their lines interleave in the
		// order they were printed.
		PrintStream to = new PrintStream(printed, true, "UTF-8");
		System.setOut(to);
		System.setErr(to);
		try {
			code.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString("UTF-8");
	}

	/** 按程序的步骤打开 KeyFactory.createKey(spec) 的密钥容器: 初始化, 读标签, 用 pin 打开第 0 个插槽, 选定密钥名 */
	public static KeyApi open(String spec, String pin, String name) throws Exception {
		KeyApi key = KeyFactory.createKey(spec);
		key.initializeKey();
		key.getLabel();
		key.openSession(0, pin);
		key.setName(name);
		return key;
	}
}
