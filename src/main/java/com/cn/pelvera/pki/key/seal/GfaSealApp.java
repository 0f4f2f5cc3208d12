package com.cn.pelvera.pki.key.seal;

import com.cn.pelvera.pki.key.KeyApiImpl;

public class GfaSealApp extends KeyApiImpl {

	/**
	 * Only stores the library spec in the inherited lib field.
	 */
	public GfaSealApp(String _lib) {
		lib = _lib;
	}

	public static void main(String[] args) {
		GfaSealApp test = new GfaSealApp("");
	}

}
