/*
 * Reads and writes whole files, turning I/O failures into a printed stack trace plus a null or
 * false result.
 */
package com.cn.pelvera.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 文件读写工具. 读取失败返回 null, 写入失败返回 false.
 */
public class FileUtil {

	public static byte[] getBytesByFile(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getStrByFile(String path) {
		byte[] data = getBytesByFile(path);
		// Decodes with the platform default charset, so non-ASCII text depends on the JVM's
		// settings.
		return data == null ? null : new String(data);
	}

	public static boolean savefile(String path, String text, boolean append) {
		// A null text short-circuits to false before any file is opened.
		return text != null && savefile(path, text.getBytes(), append);
	}

	public static boolean savefile(String path, byte[] data, boolean append) {
		if (data == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(path, append)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
