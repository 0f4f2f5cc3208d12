/*
 * Converts keys to and from Base64 text: public keys as X.509 encoded, private keys as PKCS#8, and
 * private keys optionally wrapped with a symmetric key through SymFactory. Overloads without an
 * alg argument take the key algorithm from the configuration. Decoding chains Base64 decoding,
 * optional symmetric decryption, a key spec and a KeyFactory, and returns null when any step
 * fails.
 */
package com.cn.pelvera.pki.tools.cert;

import com.cn.pelvera.pki.base.config.PKIConfig;
import com.cn.pelvera.pki.base.config.PKIInit;
import com.cn.pelvera.pki.tools.alg.sym.SymFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class KeyTools {
	/**
	 * Read once during class initialization, so PKIInit must hold a configuration before KeyTools
	 * is first used; a configuration set later through setConfig is not picked up.
	 */
	private static PKIConfig config = PKIInit.getConfig();

	/**
	 * 将公钥转换为base64编码
	 * 
	 * @param pub
	 * @return
	 */
	public static String getBase64ByPubKey(PublicKey pub) {
		byte[] pubBy = pub.getEncoded();
		return (new BASE64Encoder()).encode(pubBy);
	}

	/**
	 * 将私钥转换为base64编码
	 * 
	 * @param pri
	 * @return
	 */
	public static String getBase64ByPriKey(PrivateKey pri) {
		byte[] priBy = pri.getEncoded();
		return (new BASE64Encoder()).encode(priBy);
	}

	/**
	 * 采用对称密钥对私钥进行加密 并转换为base64编码
	 * 
	 * @param symkey
	 * @param pri
	 * @return
	 */
	public static String getBase64PriKeyEncode(SecretKey symkey, PrivateKey pri) {
		byte[] priBy = pri.getEncoded();
		// Encrypts the PKCS#8 bytes with the configured symmetric transformation; only the same
		// key and configuration let the decode methods reverse it.
		priBy = new SymFactory().encode(symkey, priBy);
		return (new BASE64Encoder()).encode(priBy);
	}

	/**
	 * 将Base64公钥对象串转为公钥
	 * @param pubStr	
	 * @return PublicKey
	 */
	public static PublicKey getPubKeyByBASE64(String pubStr) {
		return getPubKeyByBASE64(pubStr, config.getDisSymAlg());
	}

	/**
	 * 将Base64公钥对象串转为公钥
	 * @param pubStr		
	 * @param alg
	 * @return PublicKey
	 */
	public static PublicKey getPubKeyByBASE64(String pubStr, String alg) {
		try {
			byte[] pubBy = (new BASE64Decoder()).decodeBuffer(pubStr);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(pubBy);
			// KeyFactory is looked up without a provider, so alg must be a name the installed
			// providers know.
			KeyFactory keyFactory = KeyFactory.getInstance(alg);
			return keyFactory.generatePublic(spec);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 将Base64私钥对象串转为私钥
	 * @param priStr	
	 * @return PrivateKey
	 */
	public static PrivateKey getPriKeyByBASE64(String priStr) {
		return getPriKeyByBASE64(priStr, config.getDisSymAlg());
	}

	/**
	 * 将Base64私钥对象串转为私钥
	 * @param priStr
	 * @param alg
	 * @return PrivateKey
	 */
	public static PrivateKey getPriKeyByBASE64(String priStr, String alg) {
		try {
			byte[] priBy = (new BASE64Decoder()).decodeBuffer(priStr);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(priBy); 
			KeyFactory keyFactory = KeyFactory.getInstance(alg);
			return keyFactory.generatePrivate(spec); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 将BASE64编码的加密私钥解密
	 * @param symkey 会话密钥
	 * @param priStr
	 * @return
	 */
	public static PrivateKey getPriKeyDecode(SecretKey symkey, String priStr) {
		return getPriKeyDecode(symkey, priStr, config.getDisSymAlg());
	}
	
	/**
	 * 将BASE64编码的加密私钥解密
	 * @param symkey 会话密钥
	 * @param priStr
	 * @param alg
	 * @return
	 */
	public static PrivateKey getPriKeyDecode(SecretKey symkey, String priStr, String alg) {
		try {
			byte[] priBy = (new BASE64Decoder()).decodeBuffer(priStr);
			// If decryption fails, SymFactory returns null, the PKCS8EncodedKeySpec constructor
			// then throws, and the catch turns this into a null result.
			priBy = new SymFactory().decode(symkey, priBy);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(priBy);
			KeyFactory keyFactory = KeyFactory.getInstance(alg);
			return keyFactory.generatePrivate(spec);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * key对加密的私钥进行解密
	 * @param symkey
	 * @param priStr
	 * @return String
	 */
	public static String getPriKeyDecodeStr(SecretKey symkey, String priStr) {
		try {
			PrivateKey pri = getPriKeyDecode(symkey, priStr);
			// A null from getPriKeyDecode makes getEncoded throw, which ends as null; on success
			// the plain PKCS#8 bytes are re-encoded.
			return (new BASE64Encoder()).encode(pri.getEncoded());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 将BASE64编码的加密私钥解密 并重新转换为base64编码
	 * @param symkey 会话密钥
	 * @param priStr
	 * @return
	 */
	public static String getPriKeyStrDecode(SecretKey symkey, String priStr) {
		try {
			// Unlike getPriKeyDecodeStr, this never parses a key, so decrypted bytes that are not
			// valid PKCS#8 are still returned as Base64.
			byte[] priBy = (new BASE64Decoder()).decodeBuffer(priStr);
			priBy = new SymFactory().decode(symkey, priBy);
			return (new BASE64Encoder()).encode(priBy);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
