/*
 * Adds a Netscape certificate type extension from the template's "NetscapeCertType" entry. It uses
 * an action-keyed map of comma-separated names, like the key usage handler, and a table of eight
 * one-bit type flags that are ORed into one mask.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.misc.MiscObjectIdentifiers;
import org.bouncycastle.asn1.misc.NetscapeCertType;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * 添加Netscape证书类型扩展。
 */
public class NetscapeCertTypeExCertAttr implements ExCertAttr {

	/**
	 * The values follow NetscapeCertType's one-byte layout, from sslClient at the high bit 0x80
	 * down to objectSigningCA at 0x01.
	 */
	public static final Integer sslClient=0x0080;
	public static final Integer sslServer=0x0040;
	public static final Integer smime=0x0020;
	public static final Integer objectSigning=0x0010;
	public static final Integer reserved=0x0008;
	public static final Integer sslCA=0x0004;
	public static final Integer smimeCA=0x0002;
	public static final Integer objectSigningCA=0x0001;
	
	private static Map utilMap =new HashMap();
	static {
		utilMap.put("sslClient", sslClient);
		utilMap.put("sslServer",sslServer );  
		utilMap.put("smime",smime );  
		utilMap.put("objectSigning",objectSigning );  
		utilMap.put("reserved", reserved); 
		utilMap.put("sslCA", sslCA); 
		utilMap.put("smimeCA", smimeCA); 
		utilMap.put("objectSigningCA", objectSigningCA); 

	}
	
	@Override
	public void addExtension(X509V3CertificateGenerator gen,
			PKICertTemplet templet) {
		ExtParas para = templet.getEx("NetscapeCertType");
		if(para==null){
			return;
		}
		
		String action = para.getAction();
		Map map = (Map) para.getContent();
		// A missing list for the action leaves the extension out; there is no fallback to the "EN"
		// list.
		String keyusage = (String) map.get(action);
		if(keyusage==null)return;
		// There is no trimming, so "sslClient, smime" sets only 0x80.
		String[] split = keyusage.split(",");
		int sum = 0;
	
		// Unknown names are skipped. For example, "sslClient,sslServer" gives 0xC0. A repeated
		// name sets its bit once.
		for(int i=0;i<split.length;i++){
			Integer s = (Integer) utilMap.get(split[i]);
			if(s!=null){
				sum |= s.intValue();
			}
		}
		// The extension is keyed by the Netscape OID from MiscObjectIdentifiers rather than by an
		// X509Extensions constant.
		gen.addExtension(MiscObjectIdentifiers.netscapeCertType,
				para.isCritical(), new NetscapeCertType(sum));
	}

}
