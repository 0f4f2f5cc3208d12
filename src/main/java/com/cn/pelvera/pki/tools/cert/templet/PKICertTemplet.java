/*
 * Describes a certificate template loaded from XML as a Spring bean named "templet". It carries
 * validity, subject and issuer data, key algorithm settings and a map of extension entries keyed
 * by name. Static loaders build a template from a classpath resource, a file system path or an XML
 * string. Two of them keep the result in a static cache keyed by file name, so later calls return
 * the same object. Extension builders look entries up through getEx(String) and return early when
 * it yields null.
 */
package com.cn.pelvera.pki.tools.cert.templet;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.X509Name;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class PKICertTemplet {
	private static final String Templet = "templet";
	/**
	 * Shared by all instances; it holds templates by file name for getCertTemplet and
	 * getCertTempletContent and is emptied by clear and remove.
	 */
	private static Map map = new HashMap();
	private Date notBefore =new Date();
	private int notAfter=0;
	private X509Name issuerDN;
	private String subjectDN="";
	private String issuerDn;			 // 签发者DN
	private PrivateKey issuerPri;		 // 用于签名的私钥
	private X509Certificate issuerCert;  // 用于签名的证书
	
	/**
	 * Keys are each entry's enName as set by addEx; a second entry with the same name replaces the
	 * first.
	 */
	private Map exMap=new HashMap();
	private int certType = 0;
	private String note = "";
	private String templetEnName = "";
	private String templetName = "";
	private int type;
	private String oidFlag = "";
	private String alg = "RSA";
	private String signAlg = "SHA1withRSA";
	private int algLen = 1024;
	/**
	 * Written in "NAME-LENGTH" form; getAlg and getAlgLen derive their results from this string,
	 * not from alg and algLen.
	 */
	private String algGFA = "RSA-1024";
	
	 public X509Name getIssuerDN(){
		 // Without an explicit issuer DN, the subject DN is returned, so the certificate is issued
		 // under its own name.
		 if(getIssuerDn()==null){
			 return getX509NameDN();
		 }
		return new X509Name(getIssuerDn());
	 }
	public Date getNotBefore() {
		return notBefore;
	}
	public int getNotAfter() {
		return notAfter;
	}
	public X509Name getX509NameDN() {
		return new X509Name(subjectDN);
	}
	
	public String getSubjectDN() {
		return subjectDN;
	}
	public void setSubjectDN(String dn)
	{
		this.subjectDN=dn;
	}
	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public void setNotAfter(int notAfter) {
		this.notAfter = notAfter;
	}

	public void setCertType(int certType) {
		this.certType = certType;
	}

	public void setExMap(Map exMap) {
		this.exMap = exMap;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setTempletEnName(String templetEnName) {
		this.templetEnName = templetEnName;
	}
	public void setTempletName(String templetName) {
		this.templetName = templetName;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}
	public void setIssuerPri(PrivateKey issuerPri) {
		this.issuerPri = issuerPri;
	}
	public void setOidFlag(String oidFlag) {
		this.oidFlag = oidFlag;
	}

	public int getCertType() {
		return certType;
	}
	public Map getExMap() {
		return exMap;
	}
	public String getNote() {
		return note;
	}
	public String getTempletEnName() {
		return templetEnName;
	}
	public String getTempletName() {
		return templetName;
	}
	public int getType() {
		return type;
	}
	public String getIssuerDn() {
		return issuerDn;
	}
	public PrivateKey getIssuerPri() {
		return issuerPri;
	}
	public String getOidFlag() {
		return oidFlag;
	}
	
	public ExtParas getEx(String id)
	{
		// Returns null when no entry has that name.
		return (ExtParas) exMap.get(id);
	}
	public void addEx(ExtParas ex)
	{
		exMap.put(ex.getEnName(), ex);
	}
	public List getExKey()
	{
		// Returns a copy of the keys, so changing the list does not change the map.
		return new ArrayList(exMap.keySet());
	}
	public ExtParas[] getEx(){
		// The array order follows HashMap iteration, not the order in which entries were added.
		return (ExtParas[]) exMap.values().toArray(new ExtParas[0]);
	}
	public static void clear(){
		map.clear();
	}
	//清除模版
	public static void remove(String file){
		map.remove(file);
	}
	//获取模版
	public static PKICertTemplet getCertTemplet(String file){
		// A cached template is returned as is, so edits made through its setters are seen by every
		// later caller using the same file name.
		if(map.containsKey(file))
			return (PKICertTemplet)map.get(file);
		// The bean must be named "templet" and be a PKICertTemplet, or getBean or the cast fails.
		ApplicationContext ctx = new ClassPathXmlApplicationContext(file);
		PKICertTemplet templet = (PKICertTemplet)ctx.getBean(Templet);
		map.put(file, templet);
		return templet;
	}
	public static PKICertTemplet getAbsCertTemplet(String file)
	{
		// Not cached: each call builds a new context and a new template, as does
		// getFileCertTemplet.
		ApplicationContext ctx = new FileSystemXmlApplicationContext(file);
		return (PKICertTemplet)ctx.getBean(Templet);
	}
	public static PKICertTemplet getFileCertTemplet(String file){
		ApplicationContext ctx = new ClassPathXmlApplicationContext(file);
		return (PKICertTemplet)ctx.getBean(Templet);
	}
	
	/**
	 * 获取对应证书的模版
	 */
	public static PKICertTemplet getCertTempletContent(String fileName,String content){
		// On a cache hit, content is ignored, so a changed XML string under the same fileName is
		// not picked up until remove or clear is called.
		if(map.containsKey(fileName))
			return (PKICertTemplet)map.get(fileName);
		PKICertTemplet templet = null;
		// Null content returns null and caches nothing.
		if(content!=null){
			templet = getCertTempletByContent(content,"gb2312");
			map.put(fileName,templet);
		}
		return templet;
	}
	
	public static PKICertTemplet getCertTempletByContent(String content,String fr)
	{
        // A null charset defaults to UTF-8; if getBytes throws, the stack trace is printed and
        // null is returned.
        if(fr==null) fr = "utf-8";
        if(content==null) return null;
        byte[] by=null;
        try{
        	by=content.getBytes(fr);
        }catch(Exception e){
        	e.printStackTrace();
        	return null;
        }
		Resource res = new ByteArrayResource(by);
		// The bean definitions are read straight from the encoded bytes, so the charset must match
		// the XML's declared encoding.
		BeanFactory ctx = new XmlBeanFactory(res);
		return (PKICertTemplet)ctx.getBean(Templet);
	}
	//只是测试
	public static void main(String[] ss)
	{
		PKICertTemplet t = PKICertTemplet.getAbsCertTemplet("e:/yiqitest.xml");
		List keyList = t.getExKey();
		for(int i=0;i<keyList.size();i++)
		{
			String s = (String)keyList.get(i);
		}
	}

	public X509Certificate getIssuerCert() {
		return issuerCert;
	}

	public void setIssuerCert(X509Certificate issuerCert) {
		this.issuerCert = issuerCert;
	}
	public String getAlg(){
		if(algGFA==null){
			return "RSA";
		}else{
			// Example: "ECC-256" splits into ECC and 256 and gives ECDSA; "RSA" alone has one part
			// and falls back to RSA.
			String[] algg = algGFA.split("-");
			if(algg!=null&&algg.length==2){
				if(algg[0].equalsIgnoreCase("ECC"))
					algg[0] = "ECDSA";
				return algg[0];
			}else{
				return "RSA";
			}
		}
	}
	public String getSignAlg() {
		// A null signAlg yields the default SHA1withRSA.
		if(signAlg==null)return "SHA1withRSA";
		return signAlg;
	}
	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}
	public int getAlgLen() {
		if(algGFA==null){
			return 1024;
		}else{
			String[] algg = algGFA.split("-");
			if(algg!=null&&algg.length==2){
				// Example: "RSA-2048" gives 2048; a non-numeric second part throws
				// NumberFormatException.
				return Integer.parseInt(algg[1]);
			}
		}
		return 1024;
	}
	public String getAlgGFA() {
		// A null value yields "RSA-1024", which matches the fallbacks in getAlg and getAlgLen.
		if(algGFA==null)
			return "RSA-1024";
		return algGFA;
	}
	public void setAlgGFA(String algGFA) {
		this.algGFA = algGFA;
	}


}
