/*
 * 替身 (stand-in): PKCS#11 Java 封装的令牌对象, 属于软件令牌 (见 PKCS11Slot).
 * 对象就是一组属性 (类型 -> 值), 常量取 PKCS#11 的取值.
 */
package com.ibm.pkcs11;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class PKCS11Object {
	/** CKO_DATA, CKO_CERTIFICATE, CKO_PUBLIC_KEY, CKO_PRIVATE_KEY, CKO_SECRET_KEY */
	public static final Integer DATA = 0;
	public static final Integer CERTIFICATE = 1;
	public static final Integer PUBLIC_KEY = 2;
	public static final Integer PRIVATE_KEY = 3;
	public static final Integer SECRET_KEY = 4;
	/** CKK_RSA */
	public static final Integer RSA = 0;
	/** CKC_X_509 */
	public static final Integer X_509 = 0;
	public static final Boolean TRUE = Boolean.TRUE;
	public static final Boolean FALSE = Boolean.FALSE;

	private final PKCS11Slot token;
	final Map<Integer, Object> attributes = new HashMap<Integer, Object>();

	PKCS11Object(PKCS11Slot token, int[] types, Object[] values) {
		this.token = token;
		for (int i = 0; i < types.length; i++) {
			attributes.put(types[i], values[i]);
		}
	}

	public Object getAttributeValue(int type) {
		return attributes.get(type);
	}

	public byte[] getByteArrayAttributeValue(int type) {
		return (byte[]) attributes.get(type);
	}

	public BigInteger getBigIntegerAttributeValue(int type) {
		return (BigInteger) attributes.get(type);
	}

	/**
	 * Any attribute, CKA_CLASS included, can be overwritten here, whereas a PKCS#11 token rejects
	 * changes to read-only attributes.
	 */
	public void setAttributeValue(int type, Object value) {
		attributes.put(type, value);
	}

	public void destroy() {
		token.objects.remove(this);
	}
}
