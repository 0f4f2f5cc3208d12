/*
 * Small runner that loads a fixed driver, opens and logs in on the first slot with a token, then
 * stores or reads a data object labelled "name". keyInit must run first, since setData and getData
 * use the session it opens.
 */
package com.cn.pelvera.pki.tools.p11;

import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;
import com.ibm.pkcs11.PKCS11Slot;
import com.ibm.pkcs11.nat.NativePKCS11;

public class PKCS11WriteKey {
	private NativePKCS11 pkcs;
	private PKCS11Slot[] slot;
	private PKCS11Session session = null;
	
	public void keyInit(){
		String driver = "GFACSP11";// 驱动must load

		this.pkcs = new NativePKCS11(driver);
		this.slot = this.pkcs.getSlotList(true);

		int slotCount = this.slot.length;

		String[] label = new String[slotCount];
		for (int i = 0; i < slotCount; i++) {
			label[i] = this.slot[i].getTokenInfo().label();
		}
		int sessionFlag = 6;
		
		// Always the first slot, so getSlotList must return at least one entry or this index
		// throws.
		this.session = this.slot[0].openSession(sessionFlag, null, null);
		this.session.login(false, "1234");
	}
	
	public void setData(){
		int[] typeArray = { 0, 1,
	    		   3, 17 };

       Object[] valueArray = { PKCS11Object.DATA, PKCS11Object.TRUE,
                          "name", "法国大森林管护".getBytes()  };

		 session.createObject ( typeArray, valueArray );
	}
	/**
	 * Returns the value of the first match, or null when no such data object exists.
	 */
	public byte[] getData(){
		// 指定查询参数
		int[] searchTypes = { 0, 1, 3 };
		Object[] searchValues = { PKCS11Object.DATA, PKCS11Object.TRUE,"name" };
		this.session.findObjectsInit(searchTypes, searchValues);
		PKCS11Object obj = this.session.findObject();
		byte[] data = null;
		if (obj != null) {
			data = obj.getByteArrayAttributeValue(17);
		}
		this.session.findObjectsFinal();
		return data;
	}
	
	public static void main(String[] args) {
		PKCS11WriteKey wd = new PKCS11WriteKey();
		wd.keyInit();
		byte[] data = wd.getData();
		System.out.println(data == null ? null : new String(data));
	}

}
