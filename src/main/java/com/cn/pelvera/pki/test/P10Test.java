/*
 * Reads a PKCS#10 request file as text, parses it with P10Tool.readPKCS10 and prints the map's
 * "DN" and "PUB" entries, printing rather than throwing any parse failure.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.tools.p10.P10Tool;
import com.cn.pelvera.util.FileUtil;

import java.util.Map;

public class P10Test {
	
	
	public void run(){
		
		String p10=FileUtil.getStrByFile("c:/lydReq.p10");
		try {
			 Map map=P10Tool.readPKCS10(p10);
			String dn=(String)map.get("DN");
			System.out.println(dn);
			String pubStr=(String)map.get("PUB");
			System.out.println(pubStr);
			
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	
	public static void main(String[] d){
		
		new P10Test().run();
		
	}
}
