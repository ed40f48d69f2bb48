/*
 * Holds one table's key parameters: the table name, the hex keyPart and the hex encrypted data
 * key, with two timestamps. The service test asserts that repeated lookups return the very same
 * instance, so a change made through a setter is seen by every holder of it.
 */
package com.hikvision.crypt.security.entity;

import java.util.Date;

/**
 * @Title: CryptComponentRelation.java
 * @Package com.hikvision.crypt.security.entity
 * @Description: 表与加密组件（密钥参数）的关系
 */
public class CryptComponentRelation {

	/** 表名，小写 */
	private String tableName;

	/** 密钥分量：keyPart的UTF-8字节的16进制 */
	private String component;

	/** 被keyPart加密的数据密钥，16进制 */
	private String sDataKey;

	private Date createTime;

	private Date updateTime;

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	/**
	 * The value is hex, so it has to be decoded to bytes before it is passed as sDataKey to
	 * CryptographicKeyUtil.getDataKey.
	 */
	public String getsDataKey() {
		return sDataKey;
	}

	public void setsDataKey(String sDataKey) {
		this.sDataKey = sDataKey;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
