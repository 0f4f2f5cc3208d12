/*
 * Wraps a java.security.KeyStore read from a file and keeps the path, password, type and provider
 * used to read it, so that putKeyStore can write changes back to the same file. loadKeyStore is
 * the factory that fills an instance, and the other methods query or change that in-memory
 * keystore. Each method catches its own exceptions, prints the stack trace and returns null, "" or
 * false instead of throwing. loadKeyStore returns a SoftKey even when loading fails, and then the
 * fields after the failing step keep their defaults.
 */
package com.cn.pelvera.pki.key.keystore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class SoftKey {

	/**
	 * 密钥库
	 */
	private KeyStore keyStore = null;

	/**
	 * 密钥库存放路径
	 */
	private String filePath = "";

	/**
	 * 密钥库密码
	 */
	private char[] passwd = null;
	/**
	 * 密钥库类型
	 */
	private String type;

	/**
	 * 密钥库provider
	 */
	private String provider;

	/**
	 * 从密钥库获取证书
	 */
	public X509Certificate getCertByKeyStore(String alias) {

		// getCertificate returns null for an unknown alias, so callers get null both for a missing
		// entry and after a KeyStoreException; the cast requires the stored certificate to be
		// X.509.
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) keyStore.getCertificate(alias);
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
		}
		return cert;
	}

	/**
	 * Per the KeyStore contract, the chain starts with the entry's own certificate and is null
	 * when the alias is unknown or holds no chain.
	 */
	public Certificate[] getCertChainByKeyStore(String alias) {
		try {
			return keyStore.getCertificateChain(alias);
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getDNByKeyStore(String alias) {
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) keyStore.getCertificate(alias);
			// A missing alias and a KeyStoreException both yield "", so callers cannot tell the
			// two apart from the result.
			if (cert == null) {
				return "";
			}
			return cert.getSubjectDN().getName();
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * 动态加载密钥库
	 */
	public static SoftKey loadKeyStore(String _type, String _provider, String _filePath, char[] pass) {
		InputStream inFile = null;
		SoftKey softKey = new SoftKey();
		try {
			inFile = new BufferedInputStream(new FileInputStream(_filePath));
			softKey.keyStore = KeyStore.getInstance(_type, _provider);
			// load checks the file with pass, and a wrong password or unreadable file throws here;
			// the four fields below are then never set, while keyStore stays created but unloaded.
			softKey.keyStore.load(inFile, pass);
			softKey.filePath = _filePath;
			// Only the array reference is kept, so putKeyStore later stores with whatever the
			// caller's array holds at that time.
			softKey.passwd = pass;
			softKey.type = _type;
			softKey.provider = _provider;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inFile != null) {
					inFile.close();
				}
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}
		}
		return softKey;
	}

	public PrivateKey getPrivateKey(String entryName, String _passwd) {

		if (this.keyStore != null) {
			try {
				// _passwd protects this entry and may differ from the keystore password; a null
				// _passwd, a wrong password or a non-private-key entry all end in the catch and
				// return null.
				return (PrivateKey) keyStore.getKey(entryName, _passwd.toCharArray());
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public boolean putKeyStore(String alias, PrivateKey pri, char[] password, X509Certificate[] cert) {
		// Locking on the class, not the instance, serializes writes from every SoftKey, including
		// two instances that point at the same file.
		synchronized (SoftKey.class) {
			try {
				// The whole keystore is stored in memory under the keystore password, while the new
				// entry is protected by its own password. The file is opened, and so emptied, only
				// once that has worked.
				this.keyStore.setKeyEntry(alias, pri, password, cert);
				ByteArrayOutputStream stored = new ByteArrayOutputStream();
				this.keyStore.store(stored, this.passwd);
				OutputStream outFile = new BufferedOutputStream(new FileOutputStream(this.filePath));
				try {
					stored.writeTo(outFile);
				} finally {
					outFile.close();
				}
				SoftKey.loadKeyStore(this.type, this.provider, this.filePath, this.passwd);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Only the first alias is returned, and KeyStore does not define the enumeration order; an
	 * empty keystore gives null.
	 */
	public String getAliasFromKeyStore() {
		try {
			Enumeration aliases = this.keyStore.aliases();
			if (!(aliases.hasMoreElements())) {
				return null;
			}
			return aliases.nextElement().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
