/*
 * Shared constants: the character encoding, a filter flag, PKCS11 type names, and integer or
 * string codes for certificate kind, key role and key source.
 */
package com.cn.pelvera.pki.base.res;

public final class ServerRes {
	
	/**	字符编码	 */
	public static final String CHARACTER = "UTF-8";
	
	/**	是否需要过滤	 */
	public static final boolean IsFilter = true;
	
	/** PKCS11 类型信息 */
	public static final String PKCS11_Lib="EP1PK111";
	public static final String PKCS11_KEY="KEY";
	public static final String PKCS11_DEVICE="DEVICE";
	
	/** 证书双证、单证及批量的标识*/
	public static final int CertDouble = 0;
	public static final int CertSingle = 1;
	public static final int CertBatch  = 2;
	
	/** 证书签名和加密的标识*/
	public static final int CertSign    = 0;
	/**
	 * Sign/encrypt codes reuse the values 0 and 1 of the double/single codes, so a bare value does
	 * not show which group it belongs to.
	 */
	public static final int CertEn    = 1;
	
	/**
	 * Same '#' separator as the "type#name" jce setting that PKIConfig.getProvider splits.
	 */
	public static final String Split = "#";
	
	/** 密钥来源类型*/
	public final static String KEYCOS = "0";
	public final static String KEYSeal = "1";
	public final static String KEYStore = "2";
	public final static String DAMachine = "3";
}
