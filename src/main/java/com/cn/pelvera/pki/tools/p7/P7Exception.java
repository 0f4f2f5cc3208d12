/*
 * Checked exception for PKCS#7 processing, carrying a message and an optional cause.
 */
package com.cn.pelvera.pki.tools.p7;

/**
 * PKCS#7 处理异常
 */
public class P7Exception extends Exception {

	public P7Exception(String message) {
		super(message);
	}

	public P7Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
