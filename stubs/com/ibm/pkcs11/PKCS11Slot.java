/*
 * 替身 (stand-in): PKCS#11 Java 封装的插槽, 插着一个软件令牌.
 * 令牌的对象保存在内存中, 在 JVM 存活期间保留; 令牌标签就是驱动库名.
 */
package com.ibm.pkcs11;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PKCS11Slot {
	private final String label;
	final List<PKCS11Object> objects = new CopyOnWriteArrayList<PKCS11Object>();

	public PKCS11Slot(String label) {
		this.label = label;
	}

	public TokenInfo getTokenInfo() {
		return new TokenInfo();
	}

	public PKCS11Session openSession(int flags, Object application, Object notify) {
		return new PKCS11Session(this);
	}

	/**
	 * Does nothing; sessions keep working, unlike a PKCS#11 token.
	 */
	public void closeAllSessions() {
	}

	public class TokenInfo {
		public String label() {
			return label;
		}
	}
}
