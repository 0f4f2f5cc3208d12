/*
 * Writes a data object with PKCS11WriteKey and reads the same bytes back, calling keyInit, setData
 * and getData in that order.
 */
package com.cn.pelvera.pki.tools.p11;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** 令牌数据对象 */
class PKCS11WriteKeyTest {

	@Test
	void dataObjectIsWrittenAndReadBack() {
		PKCS11WriteKey writer = new PKCS11WriteKey();
		writer.keyInit();
		writer.setData();
		assertArrayEquals("法国大森林管护".getBytes(), writer.getData());
	}
}
