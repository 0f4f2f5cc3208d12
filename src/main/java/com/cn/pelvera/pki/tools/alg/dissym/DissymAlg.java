package com.cn.pelvera.pki.tools.alg.dissym;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 非对称算法抽象类
 *
 */
public abstract class DissymAlg {

	protected String alg;
	
	protected String padding;
	
	protected int len;
	
	protected String provider;
	
	
	private PKIConfig config = PKIInit.getConfig();

	protected void init() {
		alg = config.getDisSymAlg();
		padding = config.getDisSymPad();
		len = config.getDisSymLen();
	}

	/**
	 * 产生非对称密钥对,使用配置的密钥长度
	 * @return
	 */
	public abstract KeyPair genKey();
	
	/**
	 * 产生非对称密钥对,length为密钥长度
	 * @param length
	 * @return
	 */
	public abstract KeyPair genKey(int length);
	
	/**
	 * 使用公钥加密
	 * @param key
	 * @param in
	 * @return
	 */
	public abstract byte[] encode(PublicKey key, byte[] in);
	

	/**
	 * 使用私钥解密
	 * @param key
	 * @param in
	 * @return
	 */
	public abstract byte[] decode(PrivateKey key, byte[] in);
}
