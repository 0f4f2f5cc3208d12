/*
 * Delegates symmetric key generation, encryption and decryption to a SymAlg. By default that is a
 * SymKeyAlg built on the configured provider or a given one; otherwise it is an instance passed in
 * directly. main sets a default configuration, generates a key and saves its Base64 text to a
 * file.
 */
package com.cn.pelvera.pki.tools.alg.sym;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.util.FileUtil;

import javax.crypto.SecretKey;

import sun.misc.BASE64Encoder;

/**
 * 对称密钥算法工厂类
 *
 */
public class SymFactory {
	
	SymAlg sym = null;

	public SymFactory() {
		sym = new SymKeyAlg();
	}

	/**
	 * @param provider 使用的算法引擎提供者
	 */
	public SymFactory(String provider) {
		sym = new SymKeyAlg(provider);
	}

	public SymFactory(SymAlg sym) {
		this.sym = sym;
	}

	/**
	 * 产生对称密钥 默认密钥长度为len
	 * 
	 * @return
	 */
	public SecretKey genKey() {
		return sym.genKey();
	}
	
	/**
	 * 根据种子产生对称密钥
	 * 
	 * @return 对称密钥
	 */
	public SecretKey genKey(String seed) {
		return sym.genKey(seed);
	}

	/**
	 * 对数据进行加密
	 * 
	 * @param key
	 * @param in
	 * @return
	 */
	public byte[] encode(SecretKey key, byte[] in) {
		return sym.encode(key, in);
	}

	/**
	 * 秘密体制的解密函数
	 * 
	 * @param key
	 * @param encodeData
	 * @return解密后的数据
	 */
	public byte[] decode(SecretKey key, byte[] encodeData) {
		return sym.decode(key, encodeData);
	}

	public static void main(String args[]) {
		// The configuration must be set before the factory is built, because SymKeyAlg reads it in
		// its constructor.
		PKIInit.setConfig(new PKIConfig());
		SymFactory obj = new SymFactory();
		SecretKey pbkey = obj.genKey();
 		byte[] symKey = pbkey.getEncoded();
 		BASE64Encoder base64en = new BASE64Encoder();
 		String symKeyStr = base64en.encode(symKey);
 		FileUtil.savefile("c:/kk.dat", symKeyStr, false);
	}
}
