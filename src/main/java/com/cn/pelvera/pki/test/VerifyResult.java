/*
 * A mutable holder for a success flag, an X509Certificate and an error-description string, with a
 * getter and setter for each; all start as false or null.
 */
package com.cn.pelvera.pki.test;

import java.security.cert.X509Certificate;

public class VerifyResult {
	private boolean succeed;	
	private X509Certificate signCert;
	private String errorDisc;

	
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	public boolean isSucceed() {
		return succeed;
	}
	public void setSignCert(X509Certificate signCert) {
		this.signCert = signCert;
	}
	public X509Certificate getSignCert() {
		return signCert;
	}
	public void setErrorDisc(String errorDisc) {
		this.errorDisc = errorDisc;
	}
	public String getErrorDisc() {
		return errorDisc;
	}

}
