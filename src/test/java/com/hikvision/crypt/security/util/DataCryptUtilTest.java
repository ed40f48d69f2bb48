/*
 * Pins down how DataCryptUtil encodes UTF-8 text and bytes as lowercase hex, adds length prefixes
 * and splits joined fields apart. It also checks that null and malformed input give CryptException
 * rather than a raw runtime error.
 */
package com.hikvision.crypt.security.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hikvision.crypt.security.exception.CryptException;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DataCryptUtilTest {

	@Test
	void encodesAndDecodesHex() {
		// "中" is three UTF-8 bytes, so it encodes to six hex characters, e4b8ad, and decoding
		// gives back the same bytes.
		assertEquals("e4b8ad", DataCryptUtil.encodeByteArrayToHex("中"));
		assertArrayEquals("中".getBytes(StandardCharsets.UTF_8), DataCryptUtil.decodeHexToByteArray("e4b8ad"));
	}

	@Test
	void splitsLengthDescribedHexIntoThreeFields() throws Exception {
		// The prefix is eight hex digits, and for two bytes it reads 4, so it counts hex
		// characters rather than bytes.
		assertEquals("000000040102", DataCryptUtil.encodeByteArrayToHexWithLength(new byte[] { 0x01, 0x02 }));
		// The three prefixed fields are simply concatenated; decoding walks the prefixes and
		// returns each field's hex, including an empty string for the zero-length one, which shows
		// that empty fields survive the trip.
		String joined = DataCryptUtil.encodeByteArrayToHexWithLength("key")
				+ DataCryptUtil.encodeByteArrayToHexWithLength("数据")
				+ DataCryptUtil.encodeByteArrayToHexWithLength("");
		assertArrayEquals(new String[] { "6b6579", "e695b0e68dae", "" },
				DataCryptUtil.decodeFormattedHexStringToDataArray(joined));
	}

	@Test
	void rejectsNullAndMalformedHex() {
		// Every null argument gives CryptException, not a NullPointerException.
		assertThrows(CryptException.class, () -> DataCryptUtil.encodeByteArrayToHex((String) null));
		assertThrows(CryptException.class, () -> DataCryptUtil.decodeHexToByteArray(null));
		// "abc" is rejected for its odd length and "zz" for holding characters that are not hex
		// digits.
		assertThrows(CryptException.class, () -> DataCryptUtil.decodeHexToByteArray("abc"));
		assertThrows(CryptException.class, () -> DataCryptUtil.decodeHexToByteArray("zz"));
		assertThrows(CryptException.class, () -> DataCryptUtil.encodeByteArrayToHexWithLength((String) null));
		assertThrows(CryptException.class, () -> DataCryptUtil.decodeFormattedHexStringToDataArray(null));
	}
}
