/*
 * Coskey variant whose constructor stores the library name that initializeKey loads.
 */
package com.cn.pelvera.pki.key.cos;

/**
  * @describe 密钥盾管理
  */

public class GeneralCoskey extends CoskeyImpl{	
	
	/**
	 * 加载硬件动态库
	 */
	public GeneralCoskey(String lib) {
		this.lib=lib;
	}
	public static void main(String args[]) {
		new GeneralCoskey("");
	}
}
