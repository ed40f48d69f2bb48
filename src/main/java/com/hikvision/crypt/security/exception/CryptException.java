/*
 * Unchecked exception for crypt failures, so callers need not declare it; the tests expect it for
 * null input, malformed hex and tables that have not been initialised.
 */
package com.hikvision.crypt.security.exception;

/**
 * @Title: CryptException.java
 * @Package com.hikvision.crypt.security.exception
 * @Description: 加密组件异常
 */
public class CryptException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CryptException(String message) {
		super(message);
	}

	public CryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
