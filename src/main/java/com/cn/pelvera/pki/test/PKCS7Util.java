/*
 * Converts between DER objects, byte arrays, input streams and files when handling PKCS#7
 * ContentInfo, copying in 32768-byte chunks. The DER and ContentInfo readers wrap failures in
 * P7Exception with a short message. The stream helpers rethrow IOException unchanged. Ownership
 * differs between helpers: streamToByteArray leaves its input open, while writeStream2File,
 * writeInStream2outStream and releaseInStream close what they consume after a normal finish.
 */
package com.cn.pelvera.pki.test;

import com.cn.pelvera.pki.tools.p7.P7Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.cms.ContentInfo;

public class PKCS7Util {
	/**
	 * 32 KiB per read: a 100000-byte input is copied in four reads of 32768, 32768, 32768 and 1696
	 * bytes.
	 */
	private static final int BUFFER_SIZE = 32768;
	
	/**
	 * Output a single object as a DER-encoded byte[]
	 */   
	public static byte[] writeDERObj2Bytes(DEREncodable obj) throws P7Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos=new DEROutputStream(bos);
		try {
			// writeObject DER-encodes obj into the in-memory buffer, which is complete by the time
			// toByteArray copies it out.
			dos.writeObject(obj);
			return bos.toByteArray();
		} catch (Exception ex) {
			throw new P7Exception("convert derobj to bytes fail!",ex);
		}
		
		
	}
	
	/**
	 * Read a single DER object from a byte[]
	 */   
	public static DERObject writeBytes2DERObj(byte[] data) throws P7Exception{
		ByteArrayInputStream bis=new ByteArrayInputStream(data);
		ASN1InputStream dis=new ASN1InputStream(bis);
		DERObject derObj = null;
		try {
			// Only the first object is read and any trailing bytes are ignored. An empty array
			// yields null from readObject rather than an exception.
			derObj = dis.readObject();
		} catch (Exception ex) {
			throw new P7Exception("convert bytes to derobj fail!",ex);
		}
		return derObj;
	}
	
	public static ContentInfo readContentInfo(
	        ASN1InputStream aIn) throws P7Exception {
	        try {
				// getInstance rejects a structure it cannot read as ContentInfo with
				// ClassCastException or IllegalArgumentException, and both are reported as
				// malformed content.
				return ContentInfo.getInstance(aIn.readObject());
			} catch (IOException e) {
				throw new P7Exception("IOException reading content.", e);
			} catch (ClassCastException e) {
				throw new P7Exception("Malformed content.", e);
			} catch (IllegalArgumentException e) {
				throw new P7Exception("Malformed content.", e);
			}
	    }
	/***
	 * 将io流转换成字节数组
	 * @param in
	 * @return byte[]
	 */
	public static byte[] streamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int readenLen = 0;
		try {
			// The caller keeps ownership of in, which is not closed here.
			while ((readenLen = in.read(buffer)) != -1) {
				bOut.write(buffer, 0, readenLen);
			}
			buffer = null;// 清缓存
		} catch (IOException ioe) {
			buffer = null;// 清缓存
			throw ioe;
		}
		return bOut.toByteArray();
	}
	
	/***
	 * 将流写入文件
	 * 
	 * @param ins
	 *            输入流
	 * @param filename
	 *            目标文件
	 */
	public static void writeStream2File(InputStream ins, String filename) throws IOException {

		byte buffer[] = null;
		// A null stream creates no file and returns silently.
		if (ins != null) {
			// 建立一个文件输出流对象
			FileOutputStream fos = new FileOutputStream(filename);

			buffer = new byte[BUFFER_SIZE];
			int readedlen = 0;

			try {
				while ((readedlen = ins.read(buffer)) != -1) {
					// 写入到文件
					fos.write(buffer, 0, readedlen);
				}
			} catch (IOException ioe) {
				buffer = null;// 清除缓存
				throw ioe;
			}
			buffer = null;// 清除缓存

			fos.close();
			ins.close();
			
		}
	}
	
	/***
	 * 将文件流转换成指定的ContentInfo对象
	 * 
	 * @param ins
	 *            输入流
	 * 
	 * @return 对应的ContentInfo
	 */
	public static ContentInfo writeBytes2ContentInfo(InputStream ins) throws IOException {
		ASN1InputStream ais = new ASN1InputStream(ins);
		// The top-level object must be a SEQUENCE, or the cast throws ClassCastException.
		ASN1Sequence seq = (ASN1Sequence) ais.readObject();
		ContentInfo contentInfo = ContentInfo.getInstance(seq);
		ins.close();
		ais.close();
		return contentInfo;
	}
	
	/**
	 * 将输入流的数据转添加到输出流中，完成后关闭两个流
	 * 
	 * @param _in
	 *            被写入的流（流的源头）
	 * @param zOut
	 *            输出流（流的目标）
	 */
	public static void writeInStream2outStream(InputStream _in, OutputStream zOut)
			throws IOException {

		byte[] _buf = new byte[BUFFER_SIZE];
		int len;
		// If either stream is null nothing is copied and neither is closed.
		if (_in != null && zOut != null) {
			try {
				while ((len = _in.read(_buf, 0, _buf.length)) != -1) {
					zOut.write(_buf, 0, len);
				}
				_buf = null;// 清缓存
				_in.close();
				zOut.close();
				_in = null;
				zOut = null;
			} catch (IOException ioe) {
				_buf = null;// 清缓存
				throw ioe;
			}
		}
	}
	
	/**
	 * 读取并丢弃输入流的全部数据，然后关闭流
	 * 
	 * @param _in
	 */
	public static void releaseInStream(InputStream _in)
			throws IOException {

		byte[] _buf = null;
		int len;
		if (_in != null) {

			_buf = new byte[BUFFER_SIZE];

			try {
				// The empty loop body drains the stream, so the source is read to its end before
				// it is closed.
				while ((len = _in.read(_buf, 0, _buf.length)) != -1) {
				}
				_buf = null;// 清缓存
				_in.close();
			} catch (IOException ioe) {
				_buf = null;// 清缓存
				throw ioe;
			}
		}
	}
	
}
