/*
 * Signs and verifies byte arrays with java.security.Signature, using the algorithm name that init
 * reads from the configuration and a provider chosen at construction, "BC" when none is given.
 * Each call creates a fresh Signature, so calls share no engine state. Failures never throw: sign
 * returns null and both verify overloads return false, so a false result does not tell a bad
 * signature from a setup error.
 */
package com.cn.pelvera.pki.tools.alg.sign;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * 签名验签引擎工厂类,默认构造函数使用BC引擎
 *
 */
public class SignFactory extends Sign {
	
	public SignFactory() {
		provider = "BC";
		init();
	}
	
	/**
	 * 构造函数
	 * 
	 * @param provider 使用的算法引擎
	 */
	public SignFactory(String provider) {
		this.provider = provider;
		init();
	}

	/**
	 * 在原始数据上签名
	 * 
	 * @param 私钥
	 * @param 原始数据
	 * @return签名
	 */
	@Override
	public byte[] sign(PrivateKey privKey, byte[] plain) {
		byte[] sig = null;
		try {
			Signature signer = Signature.getInstance(alg, provider);
			signer.initSign(privKey);
	        signer.update(plain);
			sig = signer.sign();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		return sig;
	}
	
	/**
	 * 签名验证
	 * 
	 * @param 公钥
	 * @param 签名
	 * @param原始数据
	 * @return 是否通过验证
	 */
	@Override
	public boolean verify(PublicKey pubKey, byte[] signedData, byte[] sourceData) {
		try {
			Signature verifier = Signature.getInstance(alg, provider);
			verifier.initVerify(pubKey);
	        verifier.update(sourceData);
			if( !verifier.verify(signedData) ) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * 签名验证
	 * 
	 * @param 证书
	 * @param 签名
	 * @param 原始数据
	 * @return 是否通过验证
	 */
	public boolean verify(X509Certificate cert, byte[] signedData, byte[] sourceData) {
		try {
			Signature verifier = Signature.getInstance(alg, provider);
			// With a certificate, Signature takes the public key from it, and a certificate whose
			// critical key-usage extension forbids signatures fails here as false.
			verifier.initVerify(cert);
	        verifier.update(sourceData);
			if( !verifier.verify(signedData) ) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
}
