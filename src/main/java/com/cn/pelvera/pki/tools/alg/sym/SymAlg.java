package com.cn.pelvera.pki.tools.alg.sym;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;

import javax.crypto.SecretKey;

/**
 * 对称算法抽象类
 *
 */
public abstract class SymAlg {
	
	protected String alg;
	
	protected String padding;
	
	protected int len;
	
	protected String provider;

	private PKIConfig config = PKIInit.getConfig();
	
	protected void init() {
		alg = config.getSymAlg();
		padding = config.getSymPad();
		len = config.getSymLen();
	}

	/**
	 * 产生对称密钥 默认密钥长度为len
	 * 
	 * @return
	 */
	public abstract SecretKey genKey();

	/**
	 * 根据种子产生对称密钥
	 * 
	 * @return 对称密钥
	 */
	public abstract SecretKey genKey(String seed);

	/**
	 * 对数据进行加密
	 * 
	 * @param key
	 * @param in
	 * @return
	 */
	public abstract byte[] encode(SecretKey key, byte[] in);

	/**
	 * 秘密体制的解密函数
	 * 
	 * @param key
	 * @param encodeData
	 * @return解密后的数据
	 */
	public abstract byte[] decode(SecretKey key, byte[] encodeData);
}
