/*
 * Builds random codes from digits and uppercase letters, and certificate serial numbers, all drawn
 * from SecureRandom. genCode and genRegCode run the same character loop, and genRegCode also
 * sleeps briefly first. genSerialNumber pads its value while holding the shared lock.
 */
package com.cn.pelvera.util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class CodeGenUtil {

	/**
	 * Requested code lengths above this value are clamped down to it.
	 */
	public static int maxLen = 15;

	private static char[] word = null;

	static {
		// Holds the letters A to Z, indexed by the 0–25 value chosen in each loop step.
		word = new char[26];
		for (int i = 0; i < 26; i++) {
			word[i] = (char) ('A' + i);
		}
	}

	public static String genCode(int userLen) {

		if (userLen > maxLen) {
			userLen = maxLen;
		}
		Random isNumRan = new SecureRandom();
		Random numberRan = new SecureRandom();

		StringBuffer passWord = new StringBuffer(userLen);
		boolean isNumber;
		int number;
		for (int j = 0; j < userLen; j++) {
			isNumber = isNumRan.nextBoolean();
			// nextInt() % 26 lies in -25..25, and negating it gives 0..25. For example, -23
			// becomes 23, which yields digit 3 or letter X.
			number = numberRan.nextInt() % 26;
			if (number < 0) {
				number = number * -1;
			}
			if (isNumber) {
				passWord.append(number % 10);
			} else {
				passWord.append(word[number]);
			}
		}
		try {
			Thread.sleep(2);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return passWord.toString();
	}

	private static Object lock = new Object();

	public static String genRegCode(int userLen) {

		if (userLen > maxLen) {
			userLen = maxLen;
		}

		Random isNumRan = new SecureRandom();
		Random numberRan = new SecureRandom();

		try {
			Thread.sleep(System.currentTimeMillis() % 3);

		} catch (InterruptedException e) {

		}

		StringBuffer passWord = new StringBuffer(userLen);
		boolean isNumber;
		int number;
		for (int j = 0; j < userLen; j++) {
			isNumber = isNumRan.nextBoolean();
			number = numberRan.nextInt() % 26;
			if (number < 0) {
				number = number * -1;
			}
			if (isNumber) {
				passWord.append(number % 10);
			} else {
				passWord.append(word[number]);
			}
		}
		try {
			Thread.sleep(2);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return passWord.toString();
	}

	/**
	 * 创建证书时创建序列号
	 * 
	 * @param len 随机部分的基础位长
	 * @return 序列号
	 */
	public static BigInteger genSerialNumber(int len) {
		Random rn = new SecureRandom();

		// Draws len-8 random bits, so len must be at least 8; BigInteger rejects a negative bit
		// length.
		BigInteger tb = new BigInteger(len - 8, rn);
		try {
			synchronized (lock) {
				// 不足30位十六进制时在前面补"1"
				while (tb.toString(16).length() < 30) {
					String str = "1" + tb.toString(16);
					tb = new BigInteger(str, 16);
				}
				String str1 = "10" + tb.toString(16);

				tb = new BigInteger(str1, 16);
				Thread.sleep(1);
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return tb;
	}

	public static String genRealSerial(String serial) {

		// Strips a single leading "00" pair only.
		if (serial.startsWith("00")) {
			return serial.substring(2);
		}
		return serial;
	}

	public static void main(String[] ar) {
		for (int i = 0; i < 100; i++) {
			genSerialNumber(128).toString(16);
		}
	}

}
