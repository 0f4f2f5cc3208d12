/*
 * Builds and checks PKCS#7 signed structures with a CA private key loaded from a BC software key
 * store. genP7 passes two certificates to P7Chain.genP7 with SHA1 and saves the encoded result.
 * gen builds the same kind of file directly with CMSSignedDataGenerator, signing a fixed message
 * and embedding both certificates. verifySignatures checks every signer against its embedded
 * certificate and then checks a given certificate against the first embedded one. verify delegates
 * a file check to P7Chain.verify. main installs a default PKIConfig before genP7, since the key
 * factory reads the key store path from that config.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.KeyApi;
import com.cn.pelvera.pki.key.KeyFactory;
import com.cn.pelvera.pki.tools.cert.X509Cert;
import com.cn.pelvera.pki.tools.p7.P7Chain;
import com.cn.pelvera.util.FileUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class P7ChainTest {
	
	
	public static void genP7(){
		PKIConfig conf=new PKIConfig();
		// The key store path must be set on the config before PKIInit.setConfig so that
		// createKey("2#BC") opens this file.
		conf.setKeyStorePath("c:/en/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi key2 = KeyFactory.createKey("2#BC");
		key2.initializeKey();
		key2.getLabel();
		key2.openSession(0, "123456");
		key2.setName("gfaTestRoot");
		PrivateKey CApk = key2.getPrivate(1024);
		String cer=FileUtil.getStrByFile("c:/en/gfaTestRoot154.cer");//gfaTestRoot
		String cer1=FileUtil.getStrByFile("c:/en/caRoot154.cer");//cataRoot
		X509Certificate uu=X509Cert.x509CertByCertBin(cer);
		X509Certificate uu1=X509Cert.x509CertByCertBin(cer1);
		ArrayList list=new ArrayList();
		list.add(uu);
		list.add(uu1);
		// If P7Chain.genP7 throws, b stays null and the save below still runs with it.
		byte[] b =null;
		try {
			b = P7Chain.genP7(CApk, list, "SHA1").getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtil.savefile("c:/en/154.p7b", b, false);
	}
	public static void gen() throws Exception{
		PKIConfig conf=new PKIConfig();
		conf.setKeyStorePath("c:/gfaTestRoot.key");
		PKIInit.setConfig(conf);
		KeyApi key2 = KeyFactory.createKey("2#BC");
		key2.initializeKey();
		key2.getLabel();
		key2.openSession(0, "123456");
		key2.setName("gfaTestRoot");
		PrivateKey CApk = key2.getPrivate(1024);
		List certList = new ArrayList();
		CMSProcessable msg = new CMSProcessableByteArray("GFACALYD".getBytes());
		String cer=FileUtil.getStrByFile("c:/gfaTestRoot.cer");//gfaTestRoot
		String cer1=FileUtil.getStrByFile("c:/caRoot.cer");//cataRoot
		X509Certificate uu=X509Cert.x509CertByCertBin(cer);
		X509Certificate uu1=X509Cert.x509CertByCertBin(cer1);
		certList.add(uu);
		certList.add(uu1);
		// A "Collection" CertStore wraps the list so that addCertificatesAndCRLs can embed both
		// certificates in the output.
		CertStore certs = CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(certList), "BC");
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSigner(CApk, uu, CMSSignedDataGenerator.DIGEST_SHA1);
		gen.addCertificatesAndCRLs(certs);
		// The first false keeps the message bytes out of the output, giving a detached signature.
		// The second false skips the default signed attributes.
		CMSSignedData s = gen.generate(CMSSignedDataGenerator.DATA, msg, false,
				"BC", false);
		FileUtil.savefile("c:/153.p7b", s.getEncoded(), false);
		MessageDigest.getInstance("SHA1", "BC");
		
	}
	private  void verifySignatures(CMSSignedData s,X509Certificate source) throws Exception{
		CertStore certStore = s.getCertificatesAndCRLs("Collection", "BC");
		SignerInformationStore signers = s.getSignerInfos();
		Collection c = signers.getSigners();
		Iterator it = c.iterator();

		while (it.hasNext()){
			SignerInformation signer = (SignerInformation)it.next();
			// Only the first certificate matching the signer ID is used. If none matches, next()
			// throws NoSuchElementException and the whole check fails.
			Collection certCollection = certStore.getCertificates(signer.getSID());
			Iterator certIt = certCollection.iterator();
			X509Certificate cert = (X509Certificate)certIt.next();
			signer.verify(cert, "BC");	
		}
		// A null selector returns every embedded certificate. The first one is taken as the
		// issuer, and source.verify throws if that key did not sign source.
		Collection certColl = certStore.getCertificates(null);
		List list=new ArrayList(certColl);
		X509Certificate cc=(X509Certificate)list.get(0);
		source.verify(cc.getPublicKey());
		certStore.getCRLs(null);
	}
	
	public static void verify(){
		byte[] p7b=FileUtil.getBytesByFile("c:/154New.p7b");
		byte[] cer2=FileUtil.getBytesByFile("c:/test.cer");
		X509Certificate uu2=X509Cert.x509CertByCertBin(cer2);
		boolean id=false;
		try {
			id = P7Chain.verify(p7b, uu2);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from parsing or verification is reported as false, the same as a
			// failed check.
			id=false;
		}
		System.out.println(id+"&&&&&&&&");
	}
	public static void main(String[] dd){
		try {
			PKIConfig conf=new PKIConfig();
			PKIInit.setConfig(conf);
			genP7();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
