package com.cn.pelvera.pki.tools.alg.dissym;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 非对称算法工厂类
 *
 */
public class DissymFactory {

	DissymAlg dissym = null;
	
	public DissymFactory() {
		dissym = new DissymKeyAlg();
	}
	
	/**
	 * @param provider 使用的算法引擎提供者
	 */
	public DissymFactory(String provider) {
		dissym = new DissymKeyAlg(provider);
	}
	
	public DissymFactory(DissymAlg dissym) {
		this.dissym = dissym;
	}
	
	/**
	 * 产生非对称密钥对,使用配置的密钥长度
	 * @return
	 */
	public KeyPair genKey() {
		return dissym.genKey();
	}
	
	/**
	 * 产生非对称密钥对,length为密钥长度
	 * @param length
	 * @return
	 */
	public KeyPair genKey(int length) {
		return dissym.genKey(length);
	}
	
	/**
	 * 使用公钥加密
	 * @param key
	 * @param in
	 * @return
	 */
	public byte[] encode(PublicKey key, byte[] in) {
		return dissym.encode(key, in);
	}

	/**
	 * 使用私钥解密
	 * @param key
	 * @param in
	 * @return
	 */
	public byte[] decode(PrivateKey key, byte[] in) {
		return dissym.decode(key, in);
	}

}
