/*
 * Carries out the asymmetric operations through JCA engines from a named provider: key pairs from
 * KeyPairGenerator, and encryption and decryption from Cipher. Algorithm, cipher transformation
 * and default key length come from the shared configuration in init, which each constructor calls
 * after choosing the provider. Each method builds a fresh engine per call and returns null on any
 * failure.
 */
package com.cn.pelvera.pki.tools.alg.dissym;

import com.cn.pelvera.pki.base.config.PKIInit;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * 非对称密钥算法类
 *
 */
public class DissymKeyAlg extends DissymAlg {

	/**
	 * 使用配置中的算法引擎提供者
	 */
	public DissymKeyAlg() {
		provider = PKIInit.getConfig().getProvider();
		init();
	}
	
	/**
	 * @param provider 使用的算法引擎提供者
	 */
	public DissymKeyAlg(String provider) {
		this.provider = provider;
		init();
	}
	
	/**
	 * 产生密钥对
	 */
	@Override
	public KeyPair genKey() {
		return genKey(len);
	}

	/**
	 * 产生密钥对,length为密钥长度
	 */
	@Override
	public KeyPair genKey(int length) {
		// 产生密钥
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance(alg, provider);
			gen.initialize(length);
			return gen.generateKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 使用公钥加密
	 */
	@Override
	public byte[] encode(PublicKey key, byte[] in) {
		// 对数据进行加密
		try {
			// The cipher is looked up by padding, which holds the full transformation string, not
			// by alg.
			Cipher cip = Cipher.getInstance(padding, provider);
			cip.init(Cipher.ENCRYPT_MODE, key);
			return cip.doFinal(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用私钥解密
	 */
	@Override
	public byte[] decode(PrivateKey key, byte[] encodeData) {
		// 对数据进行解密
		try {
			Cipher cip = Cipher.getInstance(padding, provider);
			cip.init(Cipher.DECRYPT_MODE, key);
			return cip.doFinal(encodeData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
