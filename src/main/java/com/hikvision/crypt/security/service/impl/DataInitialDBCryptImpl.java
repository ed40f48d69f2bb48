/*
 * Encrypts and decrypts values for a database table with per-table key material kept in a static
 * in-memory map keyed by the lowercased table name. getAndInitTableEncryptParam must run for a
 * table before encrypt or decrypt: it takes key bytes from CryptFuncUtils.getDataKey, derives a
 * stored data key from their hex text, and records both as hex in a CryptComponentRelation.
 * encrypt and decrypt fetch that record through loadCcr, rebuild the working data key from it on
 * every call, and pass ciphertext in and out as hex. Failures are logged and rethrown as
 * CryptException.
 */
package com.hikvision.crypt.security.service.impl;

import com.hikvision.crypt.security.common.CryptographicKeyUtil;
import com.hikvision.crypt.security.entity.CryptComponentRelation;
import com.hikvision.crypt.security.exception.CryptException;
import com.hikvision.crypt.security.service.IDataInitialDBCrypt;
import com.hikvision.crypt.security.util.DataCryptUtil;
import com.hikvision.hik.crypt.CryptFuncUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @Title: DataInitialDBCryptImpl.java
 * @Package com.hikvision.crypt.security.service.impl
 * @Description: 数据库加密解密实现类
 */
@Component("dataInitialDBCrypt")
public class DataInitialDBCryptImpl implements IDataInitialDBCrypt {

	/** log */
	static final Logger log = LoggerFactory.getLogger(DataInitialDBCryptImpl.class);
	
	/**
	 * Static, so every instance of this bean shares the same per-table records; the concurrent map
	 * lets threads initialise and read tables at the same time.
	 */
	private static Map<String, CryptComponentRelation> cryptParamMap = new ConcurrentHashMap<>();


	@Override
	public String encrypt(String source, String tableName) {
		// Lowercasing makes "USER" and "user" resolve to one record; a null tableName throws
		// NullPointerException here, before the try block.
		String tableNameWithLowerCase = tableName.toLowerCase();
		String psw;
		//检查CCR是否初始化
		CryptComponentRelation ccr = loadCcr(tableNameWithLowerCase);
		try {
			// The working key is rebuilt on each call from the component, decoded back to its
			// key-part text, together with the stored data key; nothing derived is cached.
			byte[] sDataKey = DataCryptUtil.decodeHexToByteArray(ccr.getsDataKey());
			String keyPart = new String(DataCryptUtil.decodeHexToByteArray(ccr.getComponent()), "utf-8");
			byte[] datakey = CryptographicKeyUtil.getDataKey(keyPart, sDataKey);
			byte[] sPsw = CryptFuncUtils.dataEncrypt(datakey, source.getBytes("UTF-8"));
			// Returned as hex so that decrypt can turn it back into bytes with
			// decodeHexToByteArray.
			psw = DataCryptUtil.encodeByteArrayToHex(sPsw);
			//删除密钥
			source = null;
			datakey = null;
		} catch (Exception e) {
			log.error("data encrypt faild", e);
			throw new CryptException("encrypt Data faild", e);
		}
		return psw;
	}

	@Override
	public String decrypt(String source, String tableName) {
		String tableNameWithLowerCase = tableName.toLowerCase();
		String psw;
		//检查CCR是否初始化
		CryptComponentRelation ccr = loadCcr(tableNameWithLowerCase);
		try {
			String keyPart = new String(DataCryptUtil.decodeHexToByteArray(ccr.getComponent()), "utf-8");
			byte[] sDataKey = DataCryptUtil.decodeHexToByteArray(ccr.getsDataKey());
			// source must be the hex produced by encrypt; odd length or non-hex characters fail in
			// decodeHexToByteArray and surface as CryptException.
			byte[] data = DataCryptUtil.decodeHexToByteArray(source);
			byte[] datakey = CryptographicKeyUtil.getDataKey(keyPart, sDataKey);
			psw = new String(CryptFuncUtils.dataDecrypt(datakey, data), "UTF-8");
			//删除密钥
			datakey = null;
		} catch (Exception e) {
			log.error("decrypt source faild", e);
			throw new CryptException("decrypt source faild", e);
		}
		return psw;
	}

	@Override
	public CryptComponentRelation getAndInitTableEncryptParam(String tableName) {
		String tableNameWithLowerCase = tableName.toLowerCase();
		CryptComponentRelation ccr = null;
		// 判断表是否已经初始化加密，如果已经初始化，直接返回加密的CCR对象
		if (tableCryptAlreadyInit(tableNameWithLowerCase)) {
			// An existing record is returned unchanged, so repeated calls never replace keys and
			// earlier ciphertext stays decryptable.
			return cryptParamMap.get(tableNameWithLowerCase);
		}
		byte[] sDataKey;
		try {
			// The key bytes become hex text, and the component stores that text's UTF-8 bytes
			// hex-encoded again, e.g. byte 0x1f gives "1f", then bytes 0x31 0x66, then "3166";
			// encrypt and decrypt strip only the outer layer to recover "1f".
			String keyPart = Hex.encodeHexString(CryptFuncUtils.getDataKey());
			sDataKey = CryptographicKeyUtil.generatorSDataKey(keyPart);
			ccr = new CryptComponentRelation();
			ccr.setComponent(DataCryptUtil.encodeByteArrayToHex(keyPart.getBytes("UTF-8")));
		} catch (Exception e) {
			log.error("data encrypt faild", e);
			throw new CryptException("data encrypt faild", e);
		}
		ccr.setsDataKey(DataCryptUtil.encodeByteArrayToHex(sDataKey));
		ccr.setTableName(tableNameWithLowerCase);
		ccr.setCreateTime(new Date());
		ccr.setUpdateTime(new Date());
		// A concurrent first call may have stored its entry meanwhile; that one is kept and returned.
		CryptComponentRelation stored = cryptParamMap.putIfAbsent(tableNameWithLowerCase, ccr);
		return null == stored ? ccr : stored;
	}

	/**
	 * True only when the table has an entry; the emptiness check does not change the result.
	 */
	private boolean tableCryptAlreadyInit(String tableName){
		if(!CollectionUtils.isEmpty(cryptParamMap)){
			if(cryptParamMap.containsKey(tableName)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	} 
	 
	/**
	 * Throws CryptException when no table has been initialised yet or when this table has no
	 * record.
	 */
	private CryptComponentRelation loadCcr(String tableName) {
		if (CollectionUtils.isEmpty(cryptParamMap)) {
			log.error("u must init the table crypt by getAndInitTableEncryptParam");
			throw new CryptException("u must init the table crypt by getAndInitTableEncryptParam");
		} 
		CryptComponentRelation ccr = cryptParamMap.get(tableName);
		if (null == ccr) {
			log.error("ccr is null ,u must init the table crypt by getAndInitTableEncryptParam");
			throw new CryptException("ccr is null ,u must init the table crypt by getAndInitTableEncryptParam");
		}
		return ccr;
	}
}
