/*
 * Generates symmetric keys and encrypts or decrypts with Cipher, using engines from a named JCA
 * provider. Algorithm, transformation and key size are taken from the configuration by init. Each
 * method builds its engine per call and returns null on any failure.
 */
package com.cn.pelvera.pki.tools.alg.sym;

import com.cn.pelvera.pki.base.config.PKIInit;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 对称密钥算法类
 *
 */
public class SymKeyAlg extends SymAlg {

	public SymKeyAlg() {
		provider = PKIInit.getConfig().getProvider();
		init();
	}

	/**
	 * @param provider 对称密钥生成器使用的算法引擎提供者
	 */
	public SymKeyAlg(String provider) {
		this.provider = provider;
		init();
	}

	/**
	 * 产生对称密钥 默认密钥长度为len
	 */
	@Override
	public SecretKey genKey() {
		try {
			KeyGenerator skg = KeyGenerator.getInstance(alg, provider);
			skg.init(len);
			return skg.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据种子产生对称密钥
	 */
	@Override
	public SecretKey genKey(String seed) {
		try {
			KeyGenerator skg = KeyGenerator.getInstance(alg, provider);
			// A SHA1PRNG seeded before its first output draws its bytes from that seed. So the
			// same seed string, algorithm and length give the same key each time, and UTF-8 keeps
			// the seed bytes independent of the platform charset.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.setSeed(seed.getBytes("UTF-8"));
			skg.init(len, random);
			return skg.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对数据进行加密
	 */
	@Override
	public byte[] encode(SecretKey key, byte[] in) {
		try {
			Cipher cip = Cipher.getInstance(padding, provider);
			cip.init(Cipher.ENCRYPT_MODE, key);
			return cip.doFinal(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 秘密体制的解密函数
	 */
	@Override
	public byte[] decode(SecretKey key, byte[] encodeData) {
		try {
			Cipher cip = Cipher.getInstance(padding, provider);
			cip.init(Cipher.DECRYPT_MODE, key);
			return cip.doFinal(encodeData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public static void main(String args[]) {
	}

}
