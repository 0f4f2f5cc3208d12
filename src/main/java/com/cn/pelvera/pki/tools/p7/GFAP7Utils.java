/*
 * Static helpers for copying streams and reading keystores: writeByteStream copies one stream into
 * another, getKeyStore loads a PKCS12 file through the BC provider, getCurrClassPath returns the
 * decoded classpath root, and genPrivateKey reads a whole JKS file through getBytes and takes one
 * private key out of it. The methods share no state, and a failure either prints and returns null
 * or becomes a RuntimeException, depending on the method.
 */
package com.cn.pelvera.pki.tools.p7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * 证书工具类
 * 
 */
public class GFAP7Utils {

	/**
	 * 写字节流。
	 * 
	 * @param out
	 *            出字节流
	 * @param in
	 *            入字节流
	 * @throws RuntimeException
	 *             写失败
	 */
	public static void writeByteStream(OutputStream out, InputStream in)
			throws RuntimeException {

		try {
			// Reads in 2048-byte chunks until read returns -1, and a zero-length read writes
			// nothing and the loop goes on. Neither stream is closed here, so the caller owns
			// both.
			byte[] b = new byte[2048];
			int n;
			while ((n = in.read(b, 0, b.length)) >= 0) {
				out.write(b, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 获取证书ks
	 * 
	 * @param pathFile12
	 *            证书路径
	 * @param password
	 *            保护密码
	 * @return KeyStore
	 */
	public static KeyStore getKeyStore(String pathFile12, String password) {

		KeyStore store = null;
		try {
			// The store is assigned before loading, so a missing provider gives null, while a
			// failed load returns the instance that was never loaded.
			store = KeyStore.getInstance("PKCS12", "BC");
			try (InputStream fileIn = new FileInputStream(pathFile12)) {
				store.load(fileIn, password.toCharArray());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return store;
	}

	/**
	 * 构造证书文件路径
	 * 
	 * @return java类加载路径
	 * @throws RuntimeException
	 *             java类加载失败
	 */
	public static String getCurrClassPath() throws RuntimeException {
		String classPath = "";

		classPath = GFAP7Utils.class.getClassLoader().getResource("").getPath();

		// 处理中文路径
		try {
			// Decodes the percent escapes in the URL path so that non-ASCII directory names come
			// back as their characters.
			classPath = URLDecoder.decode(classPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("当前classpath路径读取失败，不支持此编码:"
					+ e.getMessage());
		}

		return classPath;
	}

	/**
	 * 从JKS文件读取私钥
	 * 
	 * @param alias
	 *            别名
	 * @param pathFile
	 *            p 证书路径
	 * @param password
	 *            受保护的密码
	 * @return 私钥
	 */
	public static PrivateKey genPrivateKey(String alias, String pathFile,
			String password) {
		try {
			File file = new File(pathFile);

			// 获取证书字节流
			byte[] jksByte = getBytes(file);
			ByteArrayInputStream bIn = new ByteArrayInputStream(jksByte);

			// 读取秘钥
			KeyStore store = KeyStore.getInstance("JKS");
			// The same password opens the JKS file and the key entry under alias, and an absent
			// alias makes getKey return null, which is passed back as is.
			store.load(bIn, password.toCharArray());

			Key key = store.getKey(alias, password.toCharArray());

			return (PrivateKey) key;
		} catch (Exception e) {
			System.out.println("产生私钥失败！");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 文件转字节数组
	 * 
	 * @param file
	 *            文件
	 * @return 文件内容
	 * @throws RuntimeException
	 *             读取失败
	 */
	public static byte[] getBytes(File file) throws RuntimeException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read call.
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			return bytes;
		} catch (Exception e) {
			throw new RuntimeException("文件转字节数组失败！");
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				throw new RuntimeException("文件转字节数组失败！");
			}
		}
	}

	public static void main(String[] args) throws Exception {
		ByteArrayInputStream inStream = new ByteArrayInputStream("test".getBytes());
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		writeByteStream(outStream, inStream);
		byte[] bytes = outStream.toByteArray();
		
		outStream.close();
		inStream.close();
		System.out.println(new String(bytes));
	}
}
