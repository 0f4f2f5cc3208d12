/*
 * Binds DAKeyApiImpl to one JCE provider by building its symmetric, asymmetric and signature
 * factories from the given provider name.
 */
package com.cn.pelvera.pki.key.da;

import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;
import com.cn.pelvera.pki.tools.alg.sym.SymFactory;

public class DAKeyApp extends DAKeyApiImpl {
	public DAKeyApp(String provider) {
		symEncrypt = new SymFactory(provider);
		dissymEncrypt = new DissymFactory(provider);
		sign = new SignFactory(provider);
	}
}
