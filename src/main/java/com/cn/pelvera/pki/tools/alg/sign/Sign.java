package com.cn.pelvera.pki.tools.alg.sign;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 签名抽象类
 *
 */
public abstract class Sign {
	
	private PKIConfig config = PKIInit.getConfig();
	
	protected String alg = "SHA1withRSA";
	
	protected String provider = "";

	protected void init() {
		alg = config.getSignAlg();
	}
	
	/**
	 * 字符串签名
	 * @param privKey 私钥
	 * @param plain 待签名的信息
	 * @return
	 */
	public abstract byte[] sign(PrivateKey privKey, byte[] plain);

	/**
	 * 验证签名
	 * @param pubKey 公钥
	 * @param signedData 签名
	 * @param source 原始数据
	 * @return
	 */
	public abstract boolean verify(PublicKey pubKey, byte[] signedData, byte[] source);
}
