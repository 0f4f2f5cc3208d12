/*
 * Hashes a byte array with the digest algorithm named in the shared PKI configuration, using
 * MessageDigest without a named provider.
 */
package com.cn.pelvera.pki.tools.alg.digest;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;

import java.security.MessageDigest;

/**
 * 摘要计算引擎工厂类
 *
 */
public class DigestFactory {

	private PKIConfig config = PKIInit.getConfig();
	
	private String alg = "MD5";
	
	
	public DigestFactory() {
		init();
	}
	
	/**
	 * 初始化函数，在该函数中设置摘要算法对应的参数
	 * 
	 */
	public void init() {
		alg = config.getDigestAlg();
	}
	
	/**
	 * 在原始数据上求摘要
	 * 
	 * @param msg 原始数据
	 * @return 摘要信息
	 */
	public byte[] digest(byte[] msg) {
		byte[] digestMsg = null;
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
	        md.update(msg);
	        digestMsg = md.digest();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		
		// Stays null when the lookup or hashing throws, so callers must check for null rather than
		// expect an exception.
		return digestMsg;
	}
}
