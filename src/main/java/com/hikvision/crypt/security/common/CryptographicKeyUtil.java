/*
 * Makes and opens table data keys, which are stored only in encrypted form. generatorSDataKey
 * draws a new random key from CryptFuncUtils and encrypts it under the decoded keyPart. getDataKey
 * reverses this with the same keyPart.
 */
package com.hikvision.crypt.security.common;

import com.hikvision.crypt.security.util.DataCryptUtil;
import com.hikvision.hik.crypt.CryptFuncUtils;

import java.security.GeneralSecurityException;

/**
 * @Title: CryptographicKeyUtil.java
 * @Package com.hikvision.crypt.security.common
 * @Description: 数据密钥工具类，数据密钥由16进制的keyPart加密保存
 */
public class CryptographicKeyUtil {

	/**
	 * @Title generatorSDataKey
	 * @param keyPart
	 * 16进制的密钥分量
	 * @return
	 * 被keyPart加密的新数据密钥
	 */
	public static byte[] generatorSDataKey(String keyPart) throws GeneralSecurityException {
		// Each call draws a different random key, and the plain key is never returned, so it can
		// only be recovered later through getDataKey with the same keyPart; keyPart hex that is
		// null or malformed fails first with CryptException from the decoder.
		return CryptFuncUtils.dataEncrypt(DataCryptUtil.decodeHexToByteArray(keyPart), CryptFuncUtils.getDataKey());
	}

	/**
	 * @Title getDataKey
	 * @param keyPart
	 * 16进制的密钥分量
	 * @param sDataKey
	 * 被keyPart加密的数据密钥
	 * @return
	 * 数据密钥
	 */
	public static byte[] getDataKey(String keyPart, byte[] sDataKey) throws GeneralSecurityException {
		// Any keyPart other than the one used in generatorSDataKey cannot give back the same key.
		return CryptFuncUtils.dataDecrypt(DataCryptUtil.decodeHexToByteArray(keyPart), sDataKey);
	}
}
