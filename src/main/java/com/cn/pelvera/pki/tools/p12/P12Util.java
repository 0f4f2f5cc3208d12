package com.cn.pelvera.pki.tools.p12;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.cert.KeyTools;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import sun.misc.BASE64Encoder;

/**
 * p12存储证书工具类 
 * 
 *
 */
public class P12Util {
	
	 public static String JCE_PROVIDER = "BC";
	/**
	 * 生成p12
	 * @param priStr 私钥
	 * @param certStr 证书
	 * @param alias 别名：
	 * @param pass 保护密码
	 * @param algGfa 算法 RSA或EC
	 * @return 返回为base64编码后的p12
	 */
	public String genP12(String priStr,String[] certStr,String alias,String pass,String algGfa){
		byte[] data = genP12Byte(priStr, certStr, alias, pass, algGfa);
		try {
			return new BASE64Encoder().encode(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 生成p12
	 * @param priStr
	 * @param certStr
	 * @param alias
	 * @param pass
	 * @return 返回为base64编码后的p12
	 */
	public String genP12(String priStr,String[] certStr,String alias,String pass){
		byte[] data = genP12Byte(priStr, certStr, alias, pass);
		try {
			return new BASE64Encoder().encode(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * 生成p12byte
	 * @param priStr
	 * @param certStr
	 * @param alias 别名
	 * @param pass 保护密码
	 * @param algGfa 算法 RSA或EC
	 * @return
	 */
	public byte[] genP12Byte(String priStr,String[] certStr,String alias,String pass,String algGfa){
		 PrivateKey pri =KeyTools.getPriKeyByBASE64(priStr, algGfa);
		 ByteArrayOutputStream out=null;
		 try{
			X509Certificate[] certs=new X509Certificate[certStr.length];
			 KeyStore store=KeyStore.getInstance("PKCS12",JCE_PROVIDER);
			 store.load(null,null);
			 for(int i=0;i<certStr.length;i++){
				 X509Certificate cert=X509Cert.x509CertByCertBin(certStr[i]);
				 certs[i]=cert;
			 }
			 store.setKeyEntry(alias,pri,pass.toCharArray(), certs);
			 out=new ByteArrayOutputStream();
			 store.store(out,pass.toCharArray());
		 }catch(Exception ex){
			 ex.printStackTrace();
			 return null;
		 }finally{
			 if(out!=null)
				try {out.close();} catch (IOException ex) {ex.printStackTrace();}
		 }
		 if(out!=null)
			 return out.toByteArray();
		 else{
			 return null;
		 }
	}
	/**
	 * 生成p12byte
	 * @param priStr
	 * @param certStr
	 * @param alias
	 * @param pass
	 * @intDef 算法默认为RSA
	 * @return
	 */
	public byte[] genP12Byte(String priStr,String[] certStr,String alias,String pass){
		return genP12Byte(priStr, certStr, alias, pass, "RSA");
	}
	/**
	 * 生成p12byte
	 * @param priStr
	 * @param certStr
	 * @param alias
	 * @param pass
	 * @return
	 */
	public byte[] genP12Byte(String priStr,String certStr,String alias,String pass){
		return genP12Byte(priStr, new String[]{certStr},alias, pass, "RSA");
	}
	
	  /**
	   * 
	   * @param pri 私钥 PrivateKey
	   * @param certs 证书链 X509Certificate
	   * @param alias 别名
	   * @param pass 保护密码
	   * @param fileName 文件路径
	   */
      public void genP12File(PrivateKey pri,X509Certificate[] certs,String alias,String pass,String fileName){
		 OutputStream out=null;
		 try{
			 KeyStore store=KeyStore.getInstance("PKCS12",JCE_PROVIDER);
			 store.load(null,null);
			 store.setKeyEntry(alias,pri,pass.toCharArray(), certs);
			 out=new FileOutputStream(fileName);
			 store.store(out,pass.toCharArray());
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 if(out!=null)
				try {out.close();} catch (IOException ex) {}
		 }
	  }
	  /**
	   * 获取证书ks
	   * @param pathFile12 证书路径
	   * @param password 保护密码
	   * @return KeyStore
	   */
	 public KeyStore getKeyStore(String pathFile12, String password) {
        KeyStore store = null;
        try {
            store = KeyStore.getInstance("PKCS12", "BC");
            try (InputStream fileIn = new FileInputStream(pathFile12)) {
                store.load(fileIn, password.toCharArray());
            }
        } catch (Exception ex) {
               ex.printStackTrace();
        }
        return store;
	 }
	  
	  
	  
	  
	  public static void main(String[] arg){
		  PKIConfig con=new PKIConfig();
			con.setKeyStorePath("c:/en.key");
			PKIInit.setConfig(con);
		  String priStr=FileUtil.getStrByFile("c:/eccPri.ecc");
		  String certStr=FileUtil.getStrByFile("c:/eccCert.ecc");
		  X509Certificate cert=X509Cert.x509CertByCertBin(certStr);
		  PrivateKey pri=KeyTools.getPriKeyByBASE64(priStr, "EC");
		  P12Util u=new P12Util();
		  u.genP12File(pri, new X509Certificate[]{cert}, "gfa", "gfa", "c:/root.p12");
		  
	  }

}
