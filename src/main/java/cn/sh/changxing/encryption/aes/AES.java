/*
 * An instance fixes its key at construction and can then encrypt and decrypt any number of
 * messages. encrypt draws a fresh random IV on every call, so the same plaintext gives a different
 * result each time. decrypt reads the IV back from the first 16 bytes. Checked security exceptions
 * become unchecked ones: IllegalStateException for setup failures and IllegalArgumentException for
 * bad input to decrypt.
 */
package cn.sh.changxing.encryption.aes;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 * 密钥为密码字符串（访问令牌）UTF-8字节的MD5值（128位），AES/CBC/PKCS5Padding，
 * 密文为随机IV（16字节）加加密数据后的Base64字符串（无换行）
 */
public class AES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec mKey;

	public AES(String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// MD5 yields 16 bytes, so the key is AES-128 whatever the length of the password
			// string.
			mKey = new SecretKeySpec(md5.digest(key.getBytes(Charset.forName("UTF-8"))), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 加密数据
	 * 
	 * @param data 明文
	 * @return Base64密文
	 */
	public String encrypt(byte[] data) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data);
			// For example, 20 bytes of plaintext pad to 32 bytes of ciphertext. With the IV that
			// is 48 bytes, which encode to 64 Base64 characters.
			byte[] all = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, all, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解密数据
	 * 
	 * @param text encrypt返回的Base64密文
	 * @return 明文
	 * @throws IllegalArgumentException 不是Base64或不能用该密钥解密时
	 */
	public byte[] decrypt(String text) {
		// Base64.decode throws IllegalArgumentException itself on malformed text, even though it
		// sits outside the try.
		byte[] all = Base64.decode(text, Base64.NO_WRAP);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Text that decodes to fewer than 16 bytes makes the IvParameterSpec constructor throw
			// IllegalArgumentException.
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(all, 0, IV_LENGTH));
			return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
