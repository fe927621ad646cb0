/*
 * Encrypts one string with DES under a newly generated 96-character key and writes the key bytes
 * followed by the ciphertext to the app-private file "tmp.bin". Decryption reads that file back,
 * takes the first 96 bytes as the key and decrypts the remainder. Because key and ciphertext share
 * one file that is rewritten on each encrypt, only the most recent value can be recovered.
 * Failures are printed, not thrown, and surface to callers as a null result or nothing written.
 */
package cn.sh.changxing.ct.zna.mobile.utils;

import android.content.Context;

import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具类
 * 其加解密密钥通过随机生成产生，其生成的密钥放在密文之前
 */
public class Des {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Des sInstance = null;

	private Des() {
	}

	public static Des getInstance() {
		if (sInstance == null) {
			sInstance = new Des();
		}
		return sInstance;
	}

	/* 保存密文和密钥到指定文件 */
	private void writeFile(byte[] data) {
		Context context = MobileApplication.getInstance()
				.getApplicationContext();
		FileOutputStream out;
		try {
			// MODE_PRIVATE without append replaces the whole file, so earlier key and ciphertext
			// pairs are discarded. An IOException is only printed.
			out = context.openFileOutput("tmp.bin", Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 从文件中读取数据，包含密钥和密文 */
	private byte[] readFile() {
		Context context = MobileApplication.getInstance()
				.getApplicationContext();
		byte[] data = null;
		try {
			FileInputStream in = context.openFileInput("tmp.bin");
			// The buffer is sized from available(). If the file is missing, data stays null;
			// decrypt then fails on it inside its own try and returns null.
			int length = in.available();
			data = new byte[length];
			in.read(data);
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	/* 组成62个字符：0-9、a-z、A-Z */
	private String getAllChar() {
		// Yields 62 characters in this order: digits, lowercase (97..122), then uppercase
		// (65..90). For example, index 0 is '0', index 10 is 'a' and index 36 is 'A'.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i <= 9; i++) {
			sb.append(i);
		}

		for (int i = 97; i <= 122; i++) {
			sb.append((char) i);
		}
		for (int i = 65; i <= 90; i++) {
			sb.append((char) i);
		}
		return sb.toString();
	}

	/**
	 * 从0-9、a-z、A-Z中随机取字符组成密钥字符串
	 * 
	 * @param length
	 * @return 生成长度为length的随机密码
	 */
	public String generateString(int length) {
		String ALLCHAR = getAllChar();
		StringBuffer sb = new StringBuffer();
		// Each character is an independent uniform pick from the 62. A length of 0 gives an empty
		// string.
		Random rand = new SecureRandom();
		for (int i = 0; i < length; i++) {
			sb.append(ALLCHAR.charAt(rand.nextInt(ALLCHAR.length())));
		}
		return sb.toString();
	}

	public void encrypt(String datasource) {
		if (datasource == null || datasource.isEmpty()) {
			return;
		}
		// 24 * 4 = 96 ASCII characters, so the key occupies exactly 96 bytes; decrypt depends on
		// this fixed prefix length. DESKeySpec takes only the first 8 of these bytes as the DES
		// key.
		String k = generateString(24 * 4);
		byte[] pwd = encrypt(datasource.getBytes(), k.getBytes());
		// Layout is bytes 0..95 for the key and 96 onward for the ciphertext. For example, "abc"
		// with the default DES padding encrypts to 8 bytes, giving a 104-byte file.
		byte[] r = new byte[(k.getBytes().length + pwd.length)];
		System.arraycopy(k.getBytes(), 0, r, 0, k.getBytes().length);
		System.arraycopy(pwd, 0, r, k.getBytes().length, pwd.length);
		writeFile(r);
	}

	/**
	 * 加密数据
	 * 
	 * @param datasource
	 *            byte[]
	 * @param key
	 *            byte[]
	 * @return byte[]
	 */
	private byte[] encrypt(byte[] datasource, byte[] key) {
		// Stays null if any step throws, since every Throwable is caught here.
		byte[] bs = null;
		try {
			// 生成一个可信任的随机数源
			SecureRandom random = new SecureRandom();
			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec desKey = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
			// 现在，获取数据并加密
			// 正式执行加密操作
			bs = cipher.doFinal(datasource);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bs;
	}

	public String decrypt() {
		String s = null;
		try {
			byte[] strAll = readFile();
			// A file of 96 bytes or fewer, including an empty one, holds no ciphertext, so s
			// remains null.
			if (strAll.length > 24 * 4) {

				byte[] k = new byte[24 * 4];
				System.arraycopy(strAll, 0, k, 0, 24 * 4);

				byte[] m = new byte[strAll.length - 24 * 4];
				System.arraycopy(strAll, 24 * 4, m, 0, strAll.length - 24 * 4);
				// The private decrypt builds the key from the same 96 bytes, so its first 8 bytes
				// reproduce the encryption key. Any exception it throws, such as bad padding, is
				// caught below and yields null.
				byte[] r = decrypt(m, k);
				// Uses the platform default charset, which is the same one encrypt used in
				// getBytes.
				s = new String(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 解密数据
	 * 
	 * @param src
	 *            byte[]
	 * @param key
	 *            byte[]
	 * @return byte[]
	 * @throws Exception
	 */
	private byte[] decrypt(byte[] src, byte[] key) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom random = new SecureRandom();
		// 创建一个DESKeySpec对象
		DESKeySpec desKey = new DESKeySpec(key);
		// 创建一个密匙工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 将DESKeySpec对象转换成SecretKey对象
		SecretKey securekey = keyFactory.generateSecret(desKey);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, random);
		// 真正开始解密操作
		return cipher.doFinal(src);
	}
}
