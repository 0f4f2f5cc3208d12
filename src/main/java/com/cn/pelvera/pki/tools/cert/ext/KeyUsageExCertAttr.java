/*
 * Turns the template's "KeyUsage" entry into a key usage extension. The entry's content maps an
 * action key to a comma-separated list of usage names. Each name is looked up in a table of bit
 * values, and the bits are ORed into one X509KeyUsage mask, added with the entry's criticality.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * 将keyUsage串进行解析，并添加到X509v3证书扩展中
 */
public class KeyUsageExCertAttr implements ExCertAttr {

	public static final String SN="SN";
	public static final String EN="EN";
	public static final String SG="SG"; 
	
	/**
	 * The values follow the bit layout X509KeyUsage expects. The first eight flags fill the low
	 * byte from its high bit down, and decipherOnly, the ninth, sits at 0x8000.
	 */
	public static final Integer digitalSignature=new Integer(0x0080);
	public static final Integer nonRepudiation=new Integer(0x0040); 
	public static final Integer keyEncipherment=new Integer(0x0020);
	public static final Integer dataEncipherment=new Integer(0x0010);
	public static final Integer  keyAgreement=new Integer(0x0008);
	public static final Integer keyCertSign=new Integer(0x0004);
	public static final Integer cRLSign=new Integer(0x0002);
	public static final Integer encipherOnly=new Integer(0x0001);
	public static final Integer decipherOnly=new Integer(0x8000);

	private static Map utilMap =new HashMap();

	static {
		utilMap.put("digitalSignature", digitalSignature);  
		utilMap.put("nonRepudiation",nonRepudiation );  
		utilMap.put("keyEncipherment",keyEncipherment );  
		utilMap.put("dataEncipherment",dataEncipherment );  
		utilMap.put("keyAgreement", keyAgreement); 
		utilMap.put("keyCertSign", keyCertSign); 
		utilMap.put("cRLSign", cRLSign); 
		utilMap.put("encipherOnly", encipherOnly); 
		utilMap.put("decipherOnly", decipherOnly);

	}

	@Override
	public void addExtension(X509V3CertificateGenerator gen,
			PKICertTemplet templet) {
		ExtParas para = templet.getEx("KeyUsage");
		if(para==null){
			return;
		}
		
		String action =para.getAction();
		Map map = (Map) para.getContent();
		// There is no fallback to another action's list, so a missing list leaves the extension
		// out.
		String keyusage = (String) map.get(action);
		if(keyusage==null)return;
		// Names are matched exactly, without trimming, so "digitalSignature, keyEncipherment" sets
		// only 0x80.
		String[] split = keyusage.split(",");
		int sum = 0;
	
		// Unknown names are skipped. For example, "digitalSignature,keyEncipherment" gives
		// 0x80|0x20=0xA0. A repeated name sets its bit once.
		for(int i=0;i<split.length;i++){
			Integer s = (Integer) utilMap.get(split[i]);
			if(s!=null){
				sum |= s.intValue();
			}
		}
		// If no name matches, a zero mask is still added as an extension.
		gen.addExtension(X509Extensions.KeyUsage,
				para.isCritical(), new X509KeyUsage(sum));
	}

}
