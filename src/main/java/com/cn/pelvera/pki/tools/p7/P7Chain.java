/*
 * Reads, builds and checks PKCS#7 (CMS signed-data) certificate chains with Bouncy Castle:
 * getP7Chain and getP7 parse DER bytes, genP7 packs a certificate list into a signed-data object
 * signed with the first certificate's key, and verify and verifyCert test which certificate's
 * public key validates a user certificate. All certificate extraction goes through a Collection
 * CertStore from the provider named by the shared constant.
 */
package com.cn.pelvera.pki.tools.p7;

import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * p7证书链工具类
 */
public class P7Chain {

	public static final String JCE_PROVIDER_BC = "BC";

	/**
	 * 获取p7.der证书链
	 * 
	 * @param derByte
	 * @return
	 * @throws Exception
	 */
	public static CMSSignedData getP7Chain(byte[] derByte) throws Exception {
		if (derByte == null) {
			return null;
		}
		return new CMSSignedData(derByte);
	}

	/**
	 * 获取证书链
	 * 
	 * @param derByte
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate[] getP7(byte[] derByte) throws Exception {
		if (derByte == null) {
			return null;
		}
		CMSSignedData signedData = new CMSSignedData(derByte);
		Collection certCollection = null;
		try {
			CertStore certStore = signedData.getCertificatesAndCRLs(
					"Collection", JCE_PROVIDER_BC);
			// A null selector returns every certificate in the store.
			certCollection = certStore.getCertificates(null);
		} catch (Exception e1) {
			// An unreadable certificate store gives null, while signed data that holds no
			// certificates gives an empty array.
			return null;
		}
		return (X509Certificate[]) certCollection.toArray(new X509Certificate[0]);
	}

	/**
	 * 产生p7证书链
	 * 
	 * @param CApk
	 *            密钥
	 * @param certList
	 *            证书链，第0个为签名证书
	 * @param alg
	 * @return
	 * @throws Exception
	 */
	public static CMSSignedData genP7(PrivateKey CApk, List certList,String alg)
			throws Exception {
		if (certList == null || certList.size()==0) {
			return null;
		}
		CMSProcessable msg = new CMSProcessableByteArray("GFACALYD".getBytes());
		// 顶级证书
		X509Certificate cerRoot = (X509Certificate) certList.get(0);
		CertStore certs = CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(certList), JCE_PROVIDER_BC);

		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		
		// CApk must be the private key that matches certList.get(0), the one certificate named as
		// signer, and SHA-1 is the digest.
		gen.addSigner(CApk, cerRoot, CMSSignedDataGenerator.DIGEST_SHA1);
		
		gen.addCertificatesAndCRLs(certs);
		// Encapsulation is false, so the fixed content is left out and the result holds the
		// certificate list plus one detached signature.
		return gen.generate(CMSSignedDataGenerator.DATA, msg, false,
				JCE_PROVIDER_BC, false);
	}
	/**
	 * 验证证书链
	 * 用户证书由证书链中任一证书签发即验证通过。
	 * @param chainBy
	 * @param userCert
	 * @return
	 */
	public static boolean verify(byte[] chainBy,X509Certificate userCert){
		
		CMSSignedData data =null;
		try {
			if(chainBy==null ||  userCert== null){
				return false;
			}
			data = new CMSSignedData(chainBy);
		} catch (CMSException e1) {
			e1.printStackTrace();
			return false;
		}

		SignerInformationStore signers = data.getSignerInfos();
		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		boolean verified=false;

		Collection certCollection =null;
		try {
			CertStore certStore = data.getCertificatesAndCRLs("Collection",
					JCE_PROVIDER_BC);	
			certCollection = certStore.getCertificates(null);
		} catch (Exception e1) {
			return false ;
		}

		Iterator certIt = certCollection.iterator();
		// Every chain certificate is tried, and one whose public key validates userCert's
		// signature is enough; a failed check is ignored.
		while (certIt.hasNext()) {
			X509Certificate signCert = (X509Certificate) certIt.next();
			try {
				userCert.verify(signCert.getPublicKey());
				verified= true;
			} catch (Exception e) {

			}

		}
		return verified;
	}
	
	/**
	 * 确认用户证书签名，验证通过返回用户证书，否则返回上级证书
	 * @param parentCert
	 * @param userCert
	 * @return
	 */
	public static X509Certificate verifyCert(X509Certificate parentCert,
			X509Certificate userCert) {
		X509Certificate user = null;
		try {
			userCert.verify(parentCert.getPublicKey());
			user = userCert;
		} catch (Exception e) {
			// Any exception, including an invalid signature or a null argument, selects
			// parentCert.
			user = parentCert;
		}
		return user;
	}
}
