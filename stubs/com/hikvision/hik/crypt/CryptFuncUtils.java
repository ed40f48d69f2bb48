/*
 * Stand-in for the outside crypto library that provides CryptFuncUtils, which can't be had here.
 * Only the members this project calls, doing real AES work through javax.crypto.
 */
package com.hikvision.hik.crypt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Imitates the crypto library with javax.crypto AES/CBC: getDataKey gives 16 random bytes, and
 * dataEncrypt puts a random 16-byte IV before the cipher bytes, which dataDecrypt reads back.
 */
public class CryptFuncUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A random 16-byte AES key. */
	public static byte[] getDataKey() {
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		return key;
	}

	/** Encrypts with a fresh random IV, which is written in front of the cipher bytes. */
	public static byte[] dataEncrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] cipherBytes = cipher.doFinal(data);
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + cipherBytes.length);
		System.arraycopy(cipherBytes, 0, result, IV_LENGTH, cipherBytes.length);
		return result;
	}

	/** Reads the IV from the front of data and decrypts the rest. */
	public static byte[] dataDecrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
