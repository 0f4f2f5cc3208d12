package com.cn.pelvera.pki.tools.p11;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;
import com.ibm.pkcs11.nat.NativePKCS11;

import org.junit.jupiter.api.Test;

/** J5: 令牌数据对象 */
class PKCS11WriteKeyTest {

	@Test
	void dataObjectIsWrittenAndFound() {
		PKCS11WriteKey writer = new PKCS11WriteKey();
		writer.keyInit();
		writer.setData();
		writer.getData();

		PKCS11Session session = new NativePKCS11("GFACSP11").getSlotList(true)[0].openSession(6, null, null);
		session.findObjectsInit(new int[] { 0, 3 }, new Object[] { PKCS11Object.DATA, "name" });
		PKCS11Object found = session.findObject();
		session.findObjectsFinal();
		assertArrayEquals("法国大森林管护".getBytes(), found.getByteArrayAttributeValue(17));
	}
}
