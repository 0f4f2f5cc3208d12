/*
 * Holds the settings of one certificate extension as loaded into a template: its name, OID,
 * criticality and content. PKICertTemplet indexes entries by enName, and the extension builders
 * cast content to a String array and use isCritical as the extension flag.
 */
package com.cn.pelvera.pki.tools.cert.templet;

public class ExtParas {
	/**
	 * Stays false unless setCritical or the two-argument constructor sets it.
	 */
	private boolean critical = false;
	private Object extParas;
	private String oid;
	private String enName;
	private Object content;
	private String action;
	
	public boolean isCritical() {
		return critical;
	}
	public void setExtParas(Object extParas) {
		this.extParas = extParas;
	}
	public void setCritical(boolean critical) {
		this.critical = critical;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public void setContent(Object content) {
		this.content = content;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public Object getExtParas() {
		return extParas;
	}
	public String getEnName() {
		return enName;
	}
	public String getOid() {
		return oid;
	}
	public Object getContent() {
		return content;
	}
	public String getAction() {
		return action;
	}
	public ExtParas(Object extParas,boolean isCritical)
	{
		this.critical = isCritical;
		this.extParas = extParas;
	}
	public ExtParas(){
	}

}
