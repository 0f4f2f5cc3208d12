/*
 * Implements KeyApi over a software keystore held in SoftKey, using the single entry named by
 * alias whatever key usage is passed. openSession loads the store from the configured type,
 * provider and path with the given password and replaces softKey. sign, decrypt and getPrivate
 * read the alias private key with passwd, and the certificate and public key come from the same
 * entry. Setters and generateKeyPair just return 0, and the object queries report an empty store.
 */
package com.cn.pelvera.pki.key;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.key.keystore.SoftKey;
import com.cn.pelvera.pki.tools.alg.dissym.DissymFactory;
import com.cn.pelvera.pki.tools.alg.sign.SignFactory;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public abstract class ServerKeyApiImpl implements KeyApi
{
	protected SoftKey softKey = new SoftKey();

	/**
	 * Field initializers run in declaration order, so conf must be set before alias and passwd
	 * read from it.
	 */
	protected PKIConfig conf = PKIInit.getConfig();

	protected String alias = conf.getAlias();

	protected String passwd = conf.getKeyStorePassword();

	private DissymFactory encrypt = new DissymFactory();
	private SignFactory sign = new SignFactory();

	public ServerKeyApiImpl()
	{
	}


	public int setCertificate(int keyUsage, Certificate cert)
	{
		return 0;
	}

	public int resetCertificate(int keyUsage, Certificate cert)
	{
		return 0;
	}

	public X509Certificate getCertificate(int keyUsage)
	{
		// keyUsage is ignored; the certificate always comes from the alias entry.
		return softKey.getCertByKeyStore(alias);
	}

	public PrivateKey getPrivate(int keyUsage)
	{
		return softKey.getPrivateKey(alias, passwd);
	}

	public int setPublicKey(int keyUsage, PublicKey pubkey)
	{
		return 0;
	}

	public PublicKey getPublicKey(int keyUsage)
	{
		// Goes through getCertificate, so the key returned is the one in the alias entry's
		// certificate.
		return getCertificate(0).getPublicKey();
	}

	public int setPrivateKey(int keyUsage, PrivateKey prikey)
	{
		return 0;
	}

	public int generateKeyPair(int keyUsage)
	{
		return 0;
	}

	/**
	 * keyLength is not read; every signature uses the alias private key unlocked with passwd.
	 */
	public byte[] sign(byte[] inData, int keyLength) throws Exception
	{

		return sign.sign(softKey.getPrivateKey(alias, passwd), inData);
	}

	public boolean verify(PublicKey pubKey, byte[] signedData, byte[] sourceData)
	{
		return sign.verify(pubKey, signedData, sourceData);
	}

	public byte[] decrypt(byte[] inData, int keyLength) throws Exception
	{

		return encrypt.decode(softKey.getPrivateKey(alias, passwd), inData);

	}

	public byte[] encrypt(byte[] inData, PublicKey key) throws Exception
	{
		return encrypt.encode(key, inData);

	}

	public void initializeKey()
	{
	}

	/**
	 * Afterwards softKey is null, so openSession must load a store again before key calls.
	 */
	public void finalizeKey()
	{
		if (softKey != null)
		{
			softKey = null;
		}
		return;
	}

	public boolean openSession(int num, String ps)
	{
		try
		{
			// passwd is replaced before loading, so it keeps the new value even when loading
			// throws and false is returned.
			passwd = ps;


			// The store opened here replaces the SoftKey created at construction.
			softKey = SoftKey.loadKeyStore(conf.getKeyStoreType(), conf.getKeyStoreProvider(),
					conf.getKeyStorePath(), passwd.toCharArray());

			return true;
		}
		catch (Exception exx)
		{
			exx.printStackTrace();
			return false;
		}
	}

	public void closeSession(int num)
	{
		softKey = null;

	}

	public String[] getLabel()
	{
		return null;
	}

	public String[] getAllSlots()
	{
		return null;
	}


	/**
	 * Changes which keystore entry all later key, certificate, sign and decrypt calls use.
	 */
	public void setName(String _alias)
	{
		this.alias = _alias;
	}

	public boolean isObjectExist(int keyUsage) throws Exception
	{
		return false;
	}

	public void removeObject(int keyUsage) throws Exception
	{
		return;
	}

	public boolean isEmpty() throws Exception
	{
		return true;
	}

	public void removeAll() throws Exception
	{
		return;
	}

	public KeyPair getKeyPair(int keyLength)
	{
		// Both halves come from the alias entry, the public one through its certificate; no key is
		// generated.
		PrivateKey pri = getPrivate(0);
		PublicKey pub = getPublicKey(0);

		return new KeyPair(pub, pri);
	}

	public SecretKey getSecretKey(String alg, int keyLen)
	{
		return null;
	}

	public byte[] symEncrypt(byte[] plain, SecretKey key)
	{

		return null;
	}

	public byte[] symDecrypt(byte[] content, SecretKey key)
	{

		return null;
	}

	public Map getAllCertsInKey()
	{
		return null;

	}

	public List getLabelOfUsedKeyContainer()
	{
		return null;
	}

	public KeyPair getEncryptKeyPair(int keyLength)
	{
		// Unlike getKeyPair, this passes keyLength on to DissymFactory.genKey.
		return encrypt.genKey(keyLength);
	}
}
