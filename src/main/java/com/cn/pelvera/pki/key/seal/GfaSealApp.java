/*
 * Subclass of KeyApiImpl that stores the given library string in the inherited lib field; main
 * installs a default PKIConfig first.
 */
package com.cn.pelvera.pki.key.seal;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApiImpl;

public class GfaSealApp extends KeyApiImpl {

	public GfaSealApp(String _lib) {
		lib = _lib;
	}

	public static void main(String[] args) {
		PKIInit.setConfig(new PKIConfig());
		GfaSealApp test = new GfaSealApp("");
	}

}
