/*
 * Checks GSMCommon's text helpers: turning UTF-16 bytes into hex and back, and splitting on a
 * one-character delimiter.
 */
package VelteRio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GSMCommonTest {
	@Test
	public void hexRoundTripsUnicodeText() {
		String text = "你好, GSM";
		String hex = GSMCommon.bufToHex(GSMCommon.getUNIByteArray(text));
		assertEquals("4f60597d002c002000470053004d", hex);
		assertEquals(text, GSMCommon.HexToBuf(hex));
		// An odd-length hex string still decodes: the lone trailing 5 becomes the high nibble of a
		// last char, 0x5000.
		assertEquals("\u4f60\u5000", GSMCommon.HexToBuf("4f605"));
		assertEquals(text, GSMCommon.getGBString(GSMCommon.getUNIByteArray(text)));
	}

	@Test
	public void splitsOnASingleCharacter() {
		assertArrayEquals(new String[] { "a", "", "b" }, GSMCommon.split("a,,b", ","));
		assertArrayEquals(new String[] { "a", "b", "" }, GSMCommon.split("a,b,", ","));
		// Whitespace-only input gives null, not an empty array.
		assertNull(GSMCommon.split("  ", ","));
	}
}
