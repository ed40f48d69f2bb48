/*
 * Tests DataInitialDBCryptImpl both as the Spring bean and as a plain instance. It covers round
 * trips for ASCII and Chinese text, table names that differ only in case, separate keys per table,
 * a race on first initialisation and rejection of bad input.
 */
package com.hikvision.crypt.security.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hikvision.crypt.security.entity.CryptComponentRelation;
import com.hikvision.crypt.security.exception.CryptException;
import com.hikvision.crypt.security.service.IDataInitialDBCrypt;
import com.hikvision.crypt.security.util.DataCryptUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CyclicBarrier;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DataInitialDBCryptImplTest {

	@Test
	void encryptsAndDecryptsPerTableThroughTheSpringBean() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.hikvision.crypt.security")) {
			IDataInitialDBCrypt crypt = context.getBean("dataInitialDBCrypt", IDataInitialDBCrypt.class);
			CryptComponentRelation orders = crypt.getAndInitTableEncryptParam("Orders");
			for (String value : new String[] { "hello", "数据" }) {
				// One table is reached under three spellings ("Orders" to initialise, "ORDERS" to
				// encrypt, "orders" to decrypt), so table names must match regardless of case.
				String hex = crypt.encrypt(value, "ORDERS");
				// The cipher text must be whole bytes of lowercase hex, and the next check makes
				// sure it is not simply the hex of the plain UTF-8 bytes.
				assertTrue(hex.matches("([0-9a-f]{2})+"), hex);
				assertNotEquals(DataCryptUtil.encodeByteArrayToHex(value), hex);
				assertEquals(value, crypt.decrypt(hex, "orders"));
			}
			// Asking again returns the cached relation rather than making a new key, so one table
			// keeps one key.
			assertSame(orders, crypt.getAndInitTableEncryptParam("orders"));
			CryptComponentRelation customers = crypt.getAndInitTableEncryptParam("Customers");
			// Two tables must get different keyParts and different encrypted data keys.
			assertNotEquals(orders.getComponent(), customers.getComponent());
			assertNotEquals(orders.getsDataKey(), customers.getsDataKey());
		}
	}

	@Test
	void concurrentFirstInitsOfATableShareOneKey() {
		DataInitialDBCryptImpl crypt = new DataInitialDBCryptImpl();
		for (int i = 0; i < 50; i++) {
			String table = "Concurrent" + i;
			// The barrier holds both callers until each is ready, so two first initialisations of
			// the same fresh table overlap; 50 table names give a race 50 chances to produce two
			// different relations.
			CyclicBarrier start = new CyclicBarrier(2);
			CompletableFuture<CryptComponentRelation> other = CompletableFuture.supplyAsync(() -> {
				await(start);
				return crypt.getAndInitTableEncryptParam(table);
			});
			await(start);
			CryptComponentRelation ccr = crypt.getAndInitTableEncryptParam(table);
			// The table name is the failure message, so a failed run names the iteration.
			assertSame(ccr, other.join(), table);
			assertSame(ccr, crypt.getAndInitTableEncryptParam(table), table);
		}
	}

	/**
	 * The checked exceptions of CyclicBarrier.await are wrapped as unchecked here because the
	 * supplyAsync lambda cannot throw checked ones.
	 */
	private static void await(CyclicBarrier barrier) {
		try {
			barrier.await();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void rejectsUninitialisedTableAndMalformedCipherHex() {
		DataInitialDBCryptImpl crypt = new DataInitialDBCryptImpl();
		assertThrows(CryptException.class, () -> crypt.encrypt("hello", "NeverInitialised"));
		// Even well-formed hex such as "00" is refused while the table has no key parameters.
		assertThrows(CryptException.class, () -> crypt.decrypt("00", "NeverInitialised"));
		crypt.getAndInitTableEncryptParam("MalformedInput");
		// The table is initialised first, so these two failures come from parsing the hex: "abc"
		// has an odd length and "zz" holds characters that are not hex digits.
		assertThrows(CryptException.class, () -> crypt.decrypt("abc", "MalformedInput"));
		assertThrows(CryptException.class, () -> crypt.decrypt("zz", "MalformedInput"));
	}
}
