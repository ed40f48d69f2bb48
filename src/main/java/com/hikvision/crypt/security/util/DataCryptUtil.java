/*
 * Converts between bytes or strings and hex, and builds a length-prefixed hex format in which each
 * field is an 8-character big-endian length counting hex characters, followed by those characters.
 * The decoder reads exactly three such fields back. Null inputs and codec failures are logged and
 * thrown as CryptException, except that a bad length prefix in decodeFormattedHexStringToDataArray
 * escapes as DecoderException.
 */
package com.hikvision.crypt.security.util;

import com.hikvision.crypt.security.exception.CryptException;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title: DataCryptUtil.java 
 * @Package com.hikvision.crypt.security.util  
 * @Description: 加密组件工具类
 */
public class DataCryptUtil {

	/** log */
	static final Logger log = LoggerFactory.getLogger(DataCryptUtil.class);

	/**
	 * @Title encodeByteArrayToHex
	 * @param source
	 * 原变量字符
	 * @return
	 * 16进制字符串
	 * @Description
	 * 将字符串的UTF-8字节转换为16进制字符串
	 */
	public static String encodeByteArrayToHex(String source) {
		if (null == source) {
			log.error("encodeByteArrayToHex source can't be null");
			throw new CryptException("encodeByteArrayToHex source can't be null");
		}
		try {
			return encodeByteArrayToHex(source.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("encodeByteArrayToHex error", e);
			throw new CryptException("encodeByteArrayToHex error", e);
		}
	}
	
	/**
	 * @Title encodeByteArrayToHex
	 * @param source
	 * 字节数组
	 * @Description
	 * 将字节数组转换为16进制字符串
	 */
	public static String encodeByteArrayToHex(byte[] source) {
		// Two hex characters per byte, so an empty array yields an empty string.
		return Hex.encodeHexString(source);
	}
	
	/**
	 * @Title decodeHexToByteArray
	 * @Description
	 * 将16进制字符串转换为转换为字节数组
	 */
	public static byte[] decodeHexToByteArray(String source) {
		if (null == source) {
			log.error("decodeHexToByteArray source can't be null");
			throw new CryptException("decodeHexToByteArray source can't be null");
		}
		try {
			// An odd length or a non-hex character makes Hex.decodeHex throw DecoderException,
			// which is wrapped here.
			return Hex.decodeHex(source.toCharArray());
		} catch (DecoderException e) {
			log.error("decodeHexToByteArray decode error", e);
			throw new CryptException("decodeHexToByteArray decode error", e);
		}
	}

	/**
	 * @Title encodeByteArrayToHexWithLength
	 * @param source
	 * 目标字符串
	 * @Description
	 * 将字符串的UTF-8字节转换为16进制字符串，并添加长度描述,8位长度字符串
	 * 
	 */
	public static String encodeByteArrayToHexWithLength(String source) {
		if (null == source) {
			log.error("encodeByteArrayToHexWithLength source can't be null");
			throw new CryptException("encodeByteArrayToHexWithLength source can't be null");
		}
		try {
			return encodeByteArrayToHexWithLength(source.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("encodeByteArrayToHexWithLength error", e);
			throw new CryptException("encodeByteArrayToHexWithLength error", e);
		}
	}
	
	/**
	 * @Title encodeByteArrayToHexWithLength
	 * @Description
 	 * 将字节数组转换为带长度描述的16进制字符串
	 *
	 */
	public static String encodeByteArrayToHexWithLength(byte[] source){
		StringBuffer sb = new StringBuffer();
		String sourceHexString = Hex.encodeHexString(source);
		int sourceHexLength = sourceHexString.length();
		// The prefix is the 4-byte big-endian length in hex, always 8 characters, and the length
		// counts hex characters, not bytes: bytes {0x41, 0x42} give "4142", length 4, so the
		// result is "000000044142".
		sb.append(Hex.encodeHexString(intToByteArray(sourceHexLength)));
		sb.append(sourceHexString);
		return sb.toString();
	}

	/**
	 * @Title decodeFormattedHexStringToDataArray
	 * @param source
	 *            源16进制字符串,3个数据，每笔8位Hex数据描述长度
	 * @throws DecoderException
	 * @Description
	 * 将带长度描述的16进制字符串拆分为3个数据字符串
	 */
	public static String[] decodeFormattedHexStringToDataArray(String source) throws DecoderException {
		if (null == source) {
			log.error("decodeFormattedHexStringToDataArray source can't be null");
			throw new CryptException("decodeFormattedHexStringToDataArray source can't be null");
		}
		// Exactly three fields are read and any trailing text is ignored; input shorter than its
		// prefixes claim makes substring throw StringIndexOutOfBoundsException.
		String[] resultArray = new String[3];
		int cursors = 0;
		for (int i = 0; i < 3; i++) {
			// For "00000004414200000000..." the prefix "00000004" gives 4, so the field is "4142"
			// and the cursor moves to 12.
			int dataLen = fromByteArray(Hex.decodeHex(source.substring(cursors, cursors + 8).toCharArray()));
			cursors += 8;
			resultArray[i] = source.substring(cursors, cursors + dataLen);
			cursors += dataLen;
		}
		return resultArray;
	}
	
	private static int fromByteArray(byte[] bytes) {
		// Rebuilds a big-endian int from four bytes; masking the lower three with 0xFF stops sign
		// extension from overwriting the higher bits.
		return bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
	}
	
	/**
	 * Unsigned shifts split the int big-endian, e.g. 260 becomes 00 00 01 04; fromByteArray
	 * reverses it.
	 */
	private static byte[] intToByteArray(int value) {
		return new byte[] { 
				(byte) (value >>> 24), 
				(byte) (value >>> 16), 
				(byte) (value >>> 8), 
				(byte) value};
	}

}
