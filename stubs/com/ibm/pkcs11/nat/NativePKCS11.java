/*
 * 替身 (stand-in): PKCS#11 Java 封装的本地驱动库. 不加载任何本地库,
 * 每个库名对应一个插着的软件令牌, 在 JVM 存活期间保留, 就像真实的 KEY 一样.
 */
package com.ibm.pkcs11.nat;

import com.ibm.pkcs11.PKCS11Slot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativePKCS11 {
	private static final Map<String, PKCS11Slot> TOKENS = new ConcurrentHashMap<String, PKCS11Slot>();
	private final PKCS11Slot slot;

	public NativePKCS11(String library) {
		slot = TOKENS.computeIfAbsent(library, PKCS11Slot::new);
	}

	public PKCS11Slot[] getSlotList(boolean tokenPresent) {
		return new PKCS11Slot[] { slot };
	}

	public void libFinalize() {
	}
}
