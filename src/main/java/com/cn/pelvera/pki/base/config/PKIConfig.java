/*
 * Holds the signature, digest, provider, symmetric and asymmetric cipher, PKCS11 and key-store
 * settings as plain fields, each with a default and a getter/setter pair. Setters store whatever
 * they are given without checks, so a null or malformed value is only noticed by whichever caller
 * reads it later. The one derived value is getProvider, which takes the provider name out of the
 * jce setting written as "type#name".
 */
package com.cn.pelvera.pki.base.config;

import org.apache.log4j.Logger;

public class PKIConfig {

	private static Logger log = Logger.getLogger(PKIConfig.class);
	
	/**
	 * 签名算法
	 */
	private String signAlg="SHA1withRSA";
	/**
	 * 消息摘要算法
	 */
	private String digestAlg="SHA1";
	/**
	 * 提供者配置，格式为 类型#提供者名称
	 */
	private String jce="2#BC";
	
	/**
	 * 公私钥位数                被加密的字节数           加密结果字节数
	 * RSA/ECB/NoPadding (512)       64 bytes             64 bytes
	 * RSA/ECB/PKCS1Padding (512)    53 bytes            	64 bytes
	 * RSA/ECB/NoPadding (1024)      128 bytes            128 bytes
	 * RSA/ECB/PKCS1Padding (1024)   117 bytes         	128 bytes
	 */		
	private String disSymPad="RSA/ECB/PKCS1Padding";
	/** 位数*/
	private int disSymLen=1024;
	/**
	 * 对称加密算法，默认 3DES (DESede)
	 */	
	private String symAlg="DESede";
	/**
	 * Full cipher transformation in algorithm/mode/padding form; it is stored apart from symAlg,
	 * so changing one setting does not change the other.
	 */
	private String symPad="DESede/ECB/PKCS5Padding";
	/**************位数*****************/
	private int symLen=192;
	
	/**
	 * 非对称算法
	 */
	private String disSymAlg="RSA";
	/**
	 * PKCS11 库名
	 **/
	private String lib="GfaSealPkcs11";
	private String alias="root";
	/**
	 * 根CA
	 */
	private String CACertPath="d:/key/root.cer";
	/**
	 * 密钥设置
	 */
	private String keyStorePath="d:/key/root.keystore";
	private String keyStorePassword="123456";
	/**
	 * Key-store type and provider are separate settings from jce, so getProvider's result has no
	 * effect on them.
	 */
	private String keyStoreType="JKS";
	private String keyStoreProvider="SUN";
	
	public void setDisSymAlg(String disSymAlg) {
		this.disSymAlg = disSymAlg;
	}
	public void setSymAlg(String symAlg) {
		this.symAlg = symAlg;
	}
	
	
	public void setDisSymLen(int disSymLen) {
		this.disSymLen = disSymLen;
	}
	public void setJce(String jce) {
		this.jce = jce;
	}

	public void setSymPad(String symPad) {
		this.symPad = symPad;
	}
	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}
	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	public void setSymLen(int symLen) {
		this.symLen = symLen;
	}
	public void setDisSymPad(String disSymPad) {
		this.disSymPad = disSymPad;
	}
	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}
	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}
	public void setKeyStoreProvider(String keyStoreProvider) {
		this.keyStoreProvider = keyStoreProvider;
	}
	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}
	public void setLib(String lib) {
		this.lib = lib;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setCACertPath(String CACertPath) {
		this.CACertPath = CACertPath;
	}
	public String getDisSymAlg() {
		return disSymAlg;
	}
	public String getSymAlg() {
		return symAlg;
	}
	public int getDisSymLen() {
		return disSymLen;
	}
	public String getJce() {
		return jce;
	}

	public String getSymPad() {
		return symPad;
	}
	public String getSignAlg() {
		return signAlg;
	}
	public String getDigestAlg() {
		return digestAlg;
	}
	public int getSymLen() {
		return symLen;
	}
	public String getDisSymPad() {
		return disSymPad;
	}
	public String getKeyStorePath() {
		return keyStorePath;
	}
	public String getKeyStoreType() {
		return keyStoreType;
	}
	public String getKeyStoreProvider() {
		return keyStoreProvider;
	}
	public String getKeyStorePassword() {
		return keyStorePassword;
	}
	public String getLib() {
		return lib;
	}
	public String getAlias() {
		return alias;
	}
	/**
	 * Splits jce on '#' and needs exactly two parts: the default "2#BC" gives ["2","BC"] and
	 * returns "BC". A value with no '#', such as "BC", splits into one part and is returned whole,
	 * and so is "a#b#c", which has three parts.
	 */
	public String getProvider() {
		String[] libNew = jce.split("#");
		if (libNew != null && libNew.length == 2)
			return libNew[1];
		else {
			return jce;
		}
	}
	public String getCACertPath() {
		return CACertPath;
	}

	
}
