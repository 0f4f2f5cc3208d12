/*
 * 替身 (stand-in): PKCS#11 Java 封装的异常. 本项目没有真实的 PKCS#11 令牌,
 * 这里的 com.ibm.pkcs11 是一个软件令牌. 非受检异常, 与被替代的封装一致.
 */
package com.ibm.pkcs11;

public class PKCS11Exception extends RuntimeException {

	public PKCS11Exception(String message) {
		super(message);
	}

	public PKCS11Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
