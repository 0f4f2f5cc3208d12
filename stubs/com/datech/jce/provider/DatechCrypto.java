/*
 * 替身 (stand-in): DA 加密机的 JCE 提供者 "DatechCrypto". 本项目没有加密机,
 * 这里的运算交给 Bouncy Castle 和 JDK 完成:
 * - SecureRandom: 任意名称; 在加密机上名称就是密钥号 ("RsaKeyOne", "RsaKey0", "DevRandom").
 * - KeyPairGenerator RSA: 用本提供者的 SecureRandom 初始化时, 返回加密机在该密钥号和长度下保存的
 *   密钥对 (首次使用时产生, 在 JVM 存活期间保留); 否则产生新的密钥对.
 * - Signature SHA1withRSA, MD5withRSA, MD2withRSA 及 "SHA1/RSA" 等写法; Cipher RSA (PKCS#1),
 *   DES 和 TripleDES (DESede); KeyGenerator DES, TripleDES (DESede).
 * 加密机自有的 SSF33 和 SDBI 算法没有公开规范, 本替身不提供.
 */
package com.datech.jce.provider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class DatechCrypto extends Provider {
	private static final Provider BC = new BouncyCastleProvider();
	/** 加密机保存的 RSA 密钥对, 键为 "密钥号/长度" */
	private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<String, KeyPair>();
	/** 按名称 (密钥号) 登记的随机数源 */
	private final Map<String, Service> randoms = new ConcurrentHashMap<String, Service>();

	public DatechCrypto() {
		super("DatechCrypto", 1.0, "DA crypto machine stand-in");
		handOn("Cipher", "DES", "DES");
		handOn("Cipher", "DESede", "DESede", "TripleDES");
		handOn("Cipher", "RSA/PKCS1", "RSA");
		handOn("KeyGenerator", "DES", "DES");
		handOn("KeyGenerator", "DESede", "DESede", "TripleDES");
		handOn("Signature", "SHA1withRSA", "SHA1withRSA", "SHA1/RSA");
		handOn("Signature", "MD5withRSA", "MD5withRSA", "MD5/RSA");
		handOn("Signature", "MD2withRSA", "MD2withRSA", "MD2/RSA");
		put("KeyPairGenerator.RSA", RsaKeyPairGenerator.class.getName());
	}

	/** 以 names[0] 及其别名登记 Bouncy Castle 的实现 bcName */
	private void handOn(String type, String bcName, String... names) {
		put(type + "." + names[0], BC.getService(type, bcName).getClassName());
		for (int i = 1; i < names.length; i++) {
			put("Alg.Alias." + type + "." + names[i], names[0]);
		}
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		if ("SecureRandom".equals(type)) {
			return randoms.computeIfAbsent(algorithm,
					name -> new Service(this, type, name, KeyRandom.class.getName(), null, null));
		}
		return super.getService(type, algorithm);
	}

	/** 加密机的随机数源; 名称 (密钥号) 由 SecureRandom.getAlgorithm() 给出, 字节是真随机字节 */
	public static final class KeyRandom extends SecureRandomSpi {
		private final SecureRandom random = new SecureRandom();

		@Override
		protected void engineSetSeed(byte[] seed) {
			random.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			random.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return random.generateSeed(numBytes);
		}
	}

	public static final class RsaKeyPairGenerator extends KeyPairGeneratorSpi {
		private int keySize = 1024;
		private SecureRandom random;

		@Override
		public void initialize(int keysize, SecureRandom random) {
			this.keySize = keysize;
			this.random = random;
		}

		@Override
		public KeyPair generateKeyPair() {
			if (random == null || !(random.getProvider() instanceof DatechCrypto)) {
				return generate(keySize);
			}
			return KEYS.computeIfAbsent(random.getAlgorithm() + "/" + keySize, k -> generate(keySize));
		}

		private static KeyPair generate(int keySize) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
				generator.initialize(keySize);
				return generator.generateKeyPair();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
