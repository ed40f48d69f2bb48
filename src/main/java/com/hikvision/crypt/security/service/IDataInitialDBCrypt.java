package com.hikvision.crypt.security.service;

import com.hikvision.crypt.security.entity.CryptComponentRelation;

/**
 * @Title: IDataInitialDBCrypt.java
 * @Package com.hikvision.crypt.security.service
 * @Description: 数据库加密解密接口
 */
public interface IDataInitialDBCrypt {

	/**
	 * 用表的密钥参数加密，返回16进制字符串
	 */
	String encrypt(String source, String tableName);

	/**
	 * 用表的密钥参数解密encrypt返回的16进制字符串
	 */
	String decrypt(String source, String tableName);

	/**
	 * 获取表的密钥参数，未初始化时生成
	 */
	CryptComponentRelation getAndInitTableEncryptParam(String tableName);
}
