/*
 * Adds a CRL distribution points extension from the template's "CRL" entry, whose content is an
 * array of locations. Each location becomes one distribution point with a full name: a URI when it
 * starts with "http", and otherwise a directory name parsed from DN text. Criticality comes from
 * the entry.
 */
package com.cn.pelvera.pki.tools.cert.ext;

import com.cn.pelvera.pki.tools.cert.templet.ExtParas;
import com.cn.pelvera.pki.tools.cert.templet.PKICertTemplet;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * CRL分布点扩展请求处理。
 */
public class CRLExCertAttr implements ExCertAttr {
	private static Logger log = Logger.getLogger(CRLExCertAttr.class);
	@Override
	public void addExtension(X509V3CertificateGenerator gen,
			PKICertTemplet templet) {
		ExtParas para = templet.getEx("CRL");
		if(para==null){
			log.error("没有匹配的扩展处理项");
			return;
		}
		String[] crlURL = (String[]) para.getContent();
		GeneralName gn = new GeneralName(templet.getIssuerDN());
		// An empty array still adds the extension, with no points in it.
		DistributionPoint[] point = new DistributionPoint[crlURL.length];
		GeneralName crlURLName = null;
		for (int i = 0; i < crlURL.length; i++) {
			if(crlURL[i].startsWith("http")){
				crlURLName = new GeneralName(GeneralName.uniformResourceIdentifier,crlURL[i]);
			}else{
				X509Name nn=new X509Name(crlURL[i]);
				crlURLName = new GeneralName(GeneralName.directoryName,nn);
			}
			GeneralNames crlURLNames = new GeneralNames(crlURLName);
			// Tag 0 selects the full-name form of the distribution point name; reasons and CRL
			// issuer are left empty.
			DistributionPointName name = new DistributionPointName(0, crlURLNames);
			point[i] = new DistributionPoint(name,null,null);
		}
		CRLDistPoint crlPoint = new CRLDistPoint(point);
		gen.addExtension(X509Extensions.CRLDistributionPoints,para.isCritical(), crlPoint);
	}
}
