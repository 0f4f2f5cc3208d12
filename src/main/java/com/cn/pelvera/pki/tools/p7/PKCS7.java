/*
 * Builds and reads PKCS#7 signed data and enveloped data through Bouncy Castle CMS generators and
 * parsers, each in a byte-array form and a stream form. An instance is configured first. Setters
 * pick the digest algorithm, the content cipher, the key size and whether signer certificates are
 * embedded. addSigner, addReceiverCert and addReceiverPubKey fill the signer and recipient lists
 * that the generate methods read. Those lists are only ever appended to, so one instance gathers
 * signers and recipients across calls. Verification, decryption and extraction take their inputs
 * as arguments and use at most the instance's provider name. Generation and decryption failures
 * surface as P7Exception, while verification and extraction print a message and return false or
 * null.
 */
package com.cn.pelvera.pki.tools.p7;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSEnvelopedGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PKCS7 {
        
    /**
     * Provider name of Bouncy Castle, which the static block registers; it is the default value of
     * provider.
     */
    public static final String JCE_PROVIDER_BC = "BC";
    
    /**
     * The digest constants are algorithm OID strings copied from the Bouncy Castle signed-data
     * generator, meant for setDigestAlg.
     */
    public static final String DIGEST_SHA1 =CMSSignedGenerator.DIGEST_SHA1;
    
    public static final String DIGEST_SHA256=CMSSignedGenerator.DIGEST_SHA256;
        
    public static final String DIGEST_MD5 = CMSSignedGenerator.DIGEST_MD5;    
    
    /**
     * The cipher constants are content-encryption OID strings from the Bouncy Castle enveloped
     * generator, meant for setEncryptAlg and used together with keySize.
     */
    public static final String AES128_CBC=CMSEnvelopedGenerator.AES128_CBC;
    
    public static final String AES192_CBC=CMSEnvelopedGenerator.AES192_CBC; 
    
    public static final String AES256_CBC=CMSEnvelopedGenerator.AES256_CBC;
    
    public static final String DES_EDE3_CBC=CMSEnvelopedGenerator.DES_EDE3_CBC;


    /**密钥长度*/
    private int keySize = 128;

    /**是否在P7签名数据中包含签名者证书*/
    private boolean containSignCert = true;
    
    /**信封封装加密算法*/
    private String encryptAlg= DES_EDE3_CBC;
    
    /**数字签名摘要算法*/
    private String digestAlg = DIGEST_SHA1;
    
    /**数字签名者信息
     */
    private List<SignerInfoBean> signerInfoList = new ArrayList<SignerInfoBean>();
    
    /**
     * Pairs one signer's private key with the certificate that identifies it; addSigner appends
     * one entry per call and both generateSignedData methods walk the list in insertion order.
     */
    private class SignerInfoBean implements Serializable{
    	private static final long serialVersionUID = 6311776518949497876L;
    	private PrivateKey key;
    	
    	private X509Certificate cert;

		public PrivateKey getKey() {
			return key;
		}

		public void setKey(PrivateKey key) {
			this.key = key;
		}

		public X509Certificate getCert() {
			return cert;
		}

		public void setCert(X509Certificate cert) {
			this.cert = cert;
		}
    }
	
    /**信封加密接收者（包括证书和公钥）的列表
     * 
     * */
    private List receiverCerts = new ArrayList();
    
    
    /**当前调用的Provider类型*/
    private String provider = JCE_PROVIDER_BC;

	
    static{
    	// Runs at class load, so the "BC" name resolves in every getInstance and generate call
    	// even before any instance exists; a repeated add of an already installed provider has no
    	// effect.
    	Security.addProvider(new BouncyCastleProvider());
    }
    
    public PKCS7() {
    }
    
    /**
     * The given name replaces "BC" for every JCE lookup and CMS operation of this instance, so it
     * must name an installed provider.
     */
    public PKCS7(String pro) {
    	provider = pro;
    }
    

    /**
     * The key size is handed, together with encryptAlg, to all enveloped-data generators.
     */
    public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public void setContainSignCert(boolean containSignCert) {
		this.containSignCert = containSignCert;
	}

	public void setEncryptAlg(String encryptAlg) {
		this.encryptAlg = encryptAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
		
	/**
	 * Appends without a duplicate check; every stored signer signs the same content with the
	 * instance's digestAlg.
	 */
	public void addSigner(PrivateKey signerPrivkey,X509Certificate signerCert) {
		SignerInfoBean signerInfo = new SignerInfoBean();
		signerInfo.setKey(signerPrivkey);
		signerInfo.setCert(signerCert);
		signerInfoList.add(signerInfo);
	}

	/**
	 * Certificates share the raw receiverCerts list with addReceiverPubKey; the certificate-based
	 * generate methods cast every entry to X509Certificate.
	 */
	public void addReceiverCert(X509Certificate receiverCert) {
		this.receiverCerts.add(receiverCert);
	}
    
	/**添加数字信封接收者的公钥，供generateEnvelopedDataByPub使用
     * @param receiverPubkey
     */
    public void addReceiverPubKey(PublicKey receiverPubkey)
    {
    	// Public keys go into the same list; generateEnvelopedDataByPub casts every entry to
    	// PublicKey, so one instance should hold only the kind its chosen method expects.
    	receiverCerts.add(receiverPubkey);
    	
    }
    
    /**
     * 根据字节数组产生签名数据
     * @param contentData 待参与签名运算的数据
     * @return SignedData 签名数据的字节数组形式
     * 产生签名数据失败则抛异常，产生的签名数据为attached值
     */
    public byte[] generateSignedData(byte[] contentData) throws P7Exception {
        byte[] byteSignedData = null;
        CMSSignedDataGenerator signedDataGen = new CMSSignedDataGenerator();
        try {  
        	// Thrown inside the try, so the catch below re-wraps it and prefixes its message.
        	if(signerInfoList==null || signerInfoList.size()==0)
        		throw new P7Exception("产生签名数据失败，没有签名者证书和密钥！");
        	List<X509Certificate> certList = new ArrayList<X509Certificate>();
        	
        	/**每个签名者都加入生成器，最后只调用一次generate*/        	
        	for(int i=0; i< signerInfoList.size();i++) {
        		SignerInfoBean signerinfo = signerInfoList.get(i);
        		signedDataGen.addSigner(signerinfo.getKey(),signerinfo.getCert(), digestAlg);
        		certList.add(signerinfo.getCert());
        	}	
        		
        	CertStore certs =null;
            if(containSignCert){
                // The store holds only the signers' own certificates and no chains; it is embedded
                // only when containSignCert is true.
                certs = CertStore.getInstance("Collection",new CollectionCertStoreParameters(certList),provider);
                if (certs != null){
                    signedDataGen.addCertificatesAndCRLs(certs);
                }                
            }
            // The true flag encapsulates the content, so the result is attached and carries the
            // original bytes.
            CMSSignedData cmsSignedData = signedDataGen.generate(new CMSProcessableByteArray(contentData), true, provider);
            // The DER encoding of the ContentInfo wrapper is returned, ready for the byte-array
            // verify and extract methods.
            byteSignedData = cmsSignedData.getContentInfo().getDEREncoded();
        } catch (Exception e) {
        	throw new P7Exception("根据字节数组产生签名数据失败:"+e.getMessage());
        }
        return byteSignedData;
    }
	    
    /**根据输入流产生签名数据
     * 
     * @param srcDataInStream 需要签名的数据输入流
     * @param signDataOutStream 产生的签名数据输出流
     * @throws P7Exception 产生签名数据失败则抛异常，产生的签名数据为attached值
     */
	public void generateSignedData(InputStream srcDataInStream, OutputStream signDataOutStream) throws P7Exception{
        CMSSignedDataStreamGenerator signedDataGen = new CMSSignedDataStreamGenerator();
        try {	        
        	if(signerInfoList==null || signerInfoList.size()==0)
        		throw new P7Exception("产生签名数据失败，没有签名者证书和密钥！");
        	List<X509Certificate> certList = new ArrayList<X509Certificate>();
        	
        	for(int i=0; i< signerInfoList.size();i++) {
        		SignerInfoBean signerinfo = signerInfoList.get(i);
        		signedDataGen.addSigner(signerinfo.getKey(),signerinfo.getCert(), digestAlg,provider);
        		certList.add(signerinfo.getCert());
        	}
        	
        	CertStore certs =null;
            if(containSignCert){
            	certs = CertStore.getInstance("Collection",new CollectionCertStoreParameters(certList),provider);
                if (certs != null){
                    signedDataGen.addCertificatesAndCRLs(certs);
                }                    
            }
            // The true flag encapsulates the content; bytes written to sigOut are both digested
            // and copied into the output.
            OutputStream sigOut = signedDataGen.open(signDataOutStream, true);            
            GFAP7Utils.writeByteStream(sigOut, srcDataInStream);
                        
            // Must follow the full copy, because closing writes the signer infos and ends the
            // structure; without it the output is incomplete.
            sigOut.close();
	    } catch (Exception e){
	    	throw new P7Exception("根据流产生签名数据失败:"+e.getMessage());
	    }      
	}
    
	
    /**根据字节数组的方式验证签名值
     * 
     * @param signedData   签名数据
     * @param srcData 原文数据，计算摘要后与签名中的摘要值比较
     * @param signCert 如果签名中不含签名证书，就需要通过这个参数提供，否则可以为null
     * @return 签名是否有效
     */
    public boolean verifySign(byte[] signedData,byte[] srcData,X509Certificate signCert){
        try {
            // Parsing from bytes expects attached data, because signer.verify below checks the
            // signature against the encapsulated content.
            CMSSignedData  data = new CMSSignedData(signedData);
            SignerInformationStore signers = data.getSignerInfos();
    	    Collection c = signers.getSigners();
    	    Iterator it = c.iterator();
    	    while (it.hasNext()) {
            	SignerInformation signer = (SignerInformation)it.next();
            	// A caller-supplied certificate is used for every signer and overrides any
            	// embedded certificate.
            	X509Certificate cert = signCert;
            	if(cert==null)
            	{
	            	CertStore certStore = data.getCertificatesAndCRLs("Collection",provider);
	            	Collection certCollection = certStore.getCertificates(signer.getSID());
	         	    Iterator certIt = certCollection.iterator();
	         	    // Takes the first certificate matching the signer ID; when none is embedded,
	         	    // next() throws and the method ends in false.
	         	    cert = (X509Certificate)certIt.next();
            	}
         	    // Created from the signer's own digest OID, so srcData is hashed the same way the
         	    // signer hashed the content.
         	    MessageDigest dig = MessageDigest.getInstance(signer.getDigestAlgOID(), provider);         	    
         	    if(signer.verify(cert, provider))
         	    {               	    	               	
	                // With srcData null a verified signer does not return, so the loop moves on
	                // and the method ends in false. The first verified signer decides the result,
	                // and a signer that fails verify passes control to the next.
	                if (srcData!=null) {
	                    byte[] contentDigest = dig.digest(srcData);                   	                   
	                	// Compares the digest of the caller's bytes with the digest the signer
	                	// recorded, which also tests that srcData equals the signed content.
	                	return MessageDigest.isEqual(contentDigest,signer.getContentDigest());
	                }
         	    }
            }
        } catch (Exception e) {        	
        	// Any parse, lookup or verification exception is printed and reported as false.
        	System.out.println("根据字节数组的方式验证数字签名失败："+e.getMessage());
        }
        return false; 
    }
	
    /**根据流的方式验证数字签名数据
     * @param signDataInStream   PKCS7签名数据输入流
     * @param srcDataInStream PKCS7原数据流
     * @param signCert 签名者证书
     * @return 签名是是否验证通过
     */
	public boolean verifySign(InputStream signDataInStream, InputStream srcDataInStream, X509Certificate signCert) {
		try {
	        // Detached mode: the content comes from srcDataInStream and the signature structure
	        // from signDataInStream.
	        CMSSignedDataParser cmsSignedDataParser = new CMSSignedDataParser(new CMSTypedStream(srcDataInStream), signDataInStream);  
	        // Draining must come before getSignerInfos, because it pushes the whole content
	        // through the digests the signers are checked against.
	        cmsSignedDataParser.getSignedContent().drain();
	        SignerInformationStore signers = cmsSignedDataParser.getSignerInfos();
	        Collection c = signers.getSigners();
	        Iterator it = c.iterator();
	        while (it.hasNext()) {
		       	SignerInformation signer = (SignerInformation)it.next();
		       	X509Certificate cert = signCert;
		       	if(cert==null)
		       	{
		       	   	CertStore certStore = cmsSignedDataParser.getCertificatesAndCRLs("Collection",provider);
		       	   	Collection certCollection = certStore.getCertificates(signer.getSID());
		    	  	Iterator certIt = certCollection.iterator();
		    	  	cert= (X509Certificate)certIt.next();
		       	}	    	  	
		    	// Returns true on the first signer that verifies; an exception from any signer
		    	// ends the whole check in false rather than moving on to the next one.
		    	if(signer.verify(cert, provider))		    		
		    		return true;
	        }
	    }
	    catch (Exception e){	    	
	    	System.out.println("根据流的方式验证数字签名失败："+e.getMessage());
	    }
		return false;	
	}
	
    /**根据字节数组产生P7加密数据
     * @param srcDataBytes: 原数据
     * @return EnvelopedData 加密数据
     * 
     * 产生加密数据失败就抛出异常
     */
    public byte[] generateEnvelopedData(byte[] srcDataBytes) throws P7Exception{        
        CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
        // This check sits outside the try, so it reaches the caller unwrapped.
        if(receiverCerts==null || receiverCerts.size()==0)
        	throw new P7Exception("产生加密数据失败，接收者证书不能为null！");
        
        for(int i=0;i<receiverCerts.size();i++){
        	// A public-key entry makes this cast throw ClassCastException, which also sits outside
        	// the try and is not wrapped in P7Exception.
        	edGen.addKeyTransRecipient((X509Certificate)receiverCerts.get(i));
        }        
        try {
            // One content key is generated with encryptAlg and keySize, then wrapped separately
            // for each recipient.
            CMSEnvelopedData ed = edGen.generate(new CMSProcessableByteArray(srcDataBytes), encryptAlg , keySize, provider);
            return ed.getContentInfo().getDEREncoded();
        }
        catch (Exception e){
        	throw new P7Exception("根据字节数组产生加密数据:"+e.getMessage());
        }
    }
    
    /**
     * 数字信封加密采用pubkey
     * 
     * @param srcDataBytes: 原数据
     * @return EnvelopedData 加密数据，失败时返回null
     */
    public byte[] generateEnvelopedDataByPub(byte[] srcDataBytes){
    	
        try{
	        CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();	
	        if(receiverCerts==null || receiverCerts.size()==0)
	        	throw new P7Exception("产生加密数据失败，接收者证书不能为null！");
	        
	        for(int i=0;i<receiverCerts.size();i++){
	        	// The same fixed byte string is the key identifier for every recipient.
	        	// decryptEnvelopedData tries each recipient with the given key and keeps the first
	        	// that succeeds.
	        	edGen.addKeyTransRecipient((PublicKey)receiverCerts.get(i),"gfa".getBytes());
	        	
	        }
	        
	        // Prints the algorithm and key size to standard output on every call.
	        System.out.println(encryptAlg+"^^^^"+keySize);
	        CMSEnvelopedData ed = edGen.generate(new CMSProcessableByteArray(srcDataBytes), encryptAlg , keySize, provider);
	        // Returns getEncoded() rather than the DER ContentInfo encoding used by
	        // generateEnvelopedData.
	        return ed.getEncoded();
        
        }catch(Exception e){
        	e.printStackTrace();
        	// Every failure, including an empty recipient list, prints a stack trace and yields
        	// null instead of an exception.
        	return null;
        	
        }
    }
    
	/**根据流来生成P7加密数据 
	 * 
	 * @param srcDataInStream 需要封装的原始数据输入流
	 * @param  envelopedDataOutStream 产生的数字信封输出流
	 * @throws P7Exception 产生加密数据失败
	 */
	public void generateEnvelopedData(InputStream srcDataInStream, OutputStream envelopedDataOutStream) throws P7Exception{
        CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();
        if(receiverCerts==null || receiverCerts.size()==0)
        	throw new P7Exception("产生加密数据失败，接收者证书不能为null！");
        
        for(int i=0;i<receiverCerts.size();i++)
        	edGen.addKeyTransRecipient((X509Certificate)receiverCerts.get(i));
        		
        try {
            // Opening writes the envelope header with the wrapped keys and returns a stream that
            // encrypts what is written to it.
            OutputStream out = edGen.open(envelopedDataOutStream ,encryptAlg , keySize, provider);
            GFAP7Utils.writeByteStream(out,srcDataInStream);            	
            // Closing writes the final cipher block and ends the structure, so it must follow the
            // complete copy.
            out.close();                
	    }catch (Exception e){
	    	throw new P7Exception("根据流产生加密数据失败:"+e.getMessage());
	    }
	}
	   
    
    /**根据字节数组的方式解密P7数字信封数据
     * 
     * @param envelopedData 数字信封（请注意包括信封在内的这条数据是P7的格式）
     * @param _reciPK 对数字信封解密的私钥
     * @return 原文
     * 解密数据失败就抛出异常
     */
    public byte[] decryptEnvelopedData(byte[] envelopedData,Key _reciPK) throws P7Exception{
        try {
            CMSEnvelopedDataParser ed = new CMSEnvelopedDataParser(envelopedData);
            RecipientInformationStore recipients = ed.getRecipientInfos();
            Collection c = recipients.getRecipients();
            Iterator it = c.iterator();
            byte[] recData = null;
            
            while (it.hasNext()) {
            RecipientInformation recipient = (RecipientInformation)it.next();   	
            	   	try{
	            		// The recipient's content key is unwrapped with _reciPK before the content
	            		// is decrypted; a key that does not fit throws, and the loop tries the
	            		// next recipient.
	            		recData = recipient.getContent(_reciPK, provider);
            		}catch(Exception e){
            			continue;
            		}
            		// Stops at the first recipient the key opens, so later recipients are never
            		// tried.
            		break;            		
            }
            
            // recData stays null when no recipient accepted the key or the list is empty. The
            // outer catch re-wraps this exception, so its message appears with a second prefix.
            if(recData==null)
            	throw new P7Exception("解密密文数据失败!");
            
            return recData;
        }
        catch (Exception e){
        	throw new P7Exception("解密密文数据失败:"+e.getMessage());
        }
    }
    
    /**根据流的方式解密P7数字信封数据
     * 
     * @param envelopInStream 数字信封流（请注意包括信封在内的这条数据是P7的格式）
     * @param srcOutStream 原文流
     * @param _reciPK 对数字信封解密的私钥
     * @throws P7Exception 解析数字信封失败
     */
    public void decryptEnvelopedData(InputStream envelopInStream, OutputStream srcOutStream, Key _reciPK) throws P7Exception{	    			    	
	    try {
	        CMSEnvelopedDataParser cmsEnvpParser = new CMSEnvelopedDataParser(envelopInStream);
	        RecipientInformationStore recipients = cmsEnvpParser.getRecipientInfos();
	        Collection c = recipients.getRecipients();
	        Iterator it = c.iterator();
	        CMSTypedStream recData = null;
	        while (it.hasNext()){
	           	RecipientInformation recipient = (RecipientInformation)it.next();	    
	           	try {
		    	 	// Only a decrypting stream is obtained here. Decryption happens during the
		    	 	// copy below, so content errors surface there and are wrapped by the outer
		    	 	// catch.
		    	 	recData = recipient.getContentStream(_reciPK, provider);
		    	 	break;
	           	} catch (Exception e){
	            	// 私钥不匹配该接收者，尝试下一个
	            }	    		
	        }    	   
	        if(recData==null)
	        	throw new P7Exception("解密密文数据失败!");
	        GFAP7Utils.writeByteStream(srcOutStream,recData.getContentStream());
	    } catch (Exception ex) {
	    	throw new P7Exception("根据输入流解密数据失败:"+ex.getMessage());
	    }
    }
    
    /**从PKCS7签名数据中获取签名者证书，从PKCS7包中取出数字签名者证书
     * 
     * @param signedData
     * @return 签名者证书列表，失败时返回null
     */
    public X509Certificate[] getSignerCertFromSignedData(byte[] signedData){
        try {
        	CMSSignedData  data = new CMSSignedData(signedData);
            SignerInformationStore signers = data.getSignerInfos();
    	    Collection c = signers.getSigners();
    	    Iterator it = c.iterator();
    	    // Sized to the signer count, with one certificate per signer in store order.
    	    X509Certificate[] certs = new X509Certificate[c.size()];
    	    int i=0;
    	    while (it.hasNext()) {
            	SignerInformation signer = (SignerInformation)it.next();
            	CertStore certStore = data.getCertificatesAndCRLs("Collection",provider);
         	    Collection certCollection = certStore.getCertificates(signer.getSID());
         	    Iterator certIt = certCollection.iterator();
         	    // If any signer has no embedded certificate, next() throws and the whole call
         	    // returns null instead of a partial array.
         	    certs[i++] =(X509Certificate)certIt.next();
            }
    	    return certs;
        } catch (Exception ex) {
        	System.out.println("从签名数据中获取签名证书失败！"+ex.getMessage());
        	return null;
        } 
	}
    
    /**从PKCS7签名数据中获取原文，主要用于attached签名的PKCS7数据的解析
     * 
     * @param signedData PKCS7签名数据
     * @return 原文，失败时返回null
     */
    public static byte[] getPlaintContentFromSignedData(byte[] signedData){
    	// Stays null whenever parsing or writing fails.
    	byte[] content= null;
        try{
        	
        	CMSSignedData  data = new CMSSignedData(signedData);
        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        	// Detached signed data has no encapsulated content; the resulting NullPointerException
        	// is caught and the method returns null.
        	data.getSignedContent().write(outputStream);
        	content = outputStream.toByteArray();        	

        } catch (Exception e) {
        	System.out.println("从签名数据中获取原文失败！"+e.getMessage());
        	return content;
        }
        return content;
	} 
}
