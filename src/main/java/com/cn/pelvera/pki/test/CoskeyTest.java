/*
 * Drives a KeyApi token through initializeKey, getLabel, openSession, the work itself and
 * closeSession. finalizeKey sits in finally, so it runs even after the early return or an
 * exception. test empties the token if it is not empty, test2 only asks for the container label,
 * and main runs test.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;

public class CoskeyTest {
	/**
	 * Used only by test2, as the string passed to KeyFactory.createKey.
	 */
	String  rsadll="0#C:\\Program Files\\RSA Security\\RSA Authenticator Utility\\Pkcs11.dll";
	
	public static void main(String[] args) {
		
		CoskeyTest test=new CoskeyTest();
		test.test();
	
	}
	public void test2(){
		KeyApi cosApp = KeyFactory.createKey(rsadll);
		try{
			
			cosApp.initializeKey();
			
			String[] label=cosApp.getLabel();//init 之后获取标签列表

			// An empty label list after initialization means no key is present, so the method
			// returns before opening a session; finally still runs finalizeKey.
			if(label.length==0){
				System.out.println("Key  不存在！！！");
				return;
			}

			String pin="123456";
		
			cosApp.openSession(0, pin);
			
			cosApp.getLabelOfUsedKeyContainer();
			cosApp.closeSession(0);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			System.out.println(">>>>>>> FINALLY <<<<<<<< ");
			cosApp.finalizeKey();
		}
	}

	public void test(){
		KeyApi cosApp = KeyFactory.createKey("0#eSEAL-E_PKCS11");
		try{
		
			cosApp.initializeKey();

			String[] strLabel=cosApp.getLabel();//init 之后获取标签列表

			if(strLabel.length==0){
				System.out.println("Key  不存在！！！");
				return;
			}

			String pin="123456";
		
			cosApp.openSession(0, pin);

			// The check and removeAll both run between openSession with the PIN and closeSession.
			if(!cosApp.isEmpty()){
				System.out.println("-------cosApp is  NOT Empty -");
				cosApp.removeAll();
				System.out.println("-------cosApp.removeAll() -");
			}else
				System.out.println("-------cosApp is Empty -");
			cosApp.closeSession(0);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			System.out.println(">>>>>>> FINALLY <<<<<<<< ");
			cosApp.finalizeKey();
		}
	}
}
