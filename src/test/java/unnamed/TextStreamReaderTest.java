/*
 * Builds readers over in-memory bytes with a named encoding. The tests check that readLine drops
 * line ends and byte order marks, that read reports counts and then -1, and that an unknown
 * encoding is refused when the reader is made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TextStreamReaderTest
{
	private static TextStreamReader reader(String encoding, int... bytes) throws IOException
	{
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			// The cast keeps the low eight bits, so 0xEF becomes a negative byte with the same bit
			// pattern.
			data[i] = (byte) bytes[i];
		}
		return new TextStreamReader(new ByteArrayInputStream(data), encoding);
	}

	@Test
	public void isoLatinLinesLoseTheirCarriageReturns() throws IOException
	{
		// The last line has no terminator and is still returned; null follows.
		TextStreamReader r = reader("ISO8859_1", 'a', 'b', '\r', '\n', 'c', '\n', 0xE9);
		assertEquals("ab", r.readLine());
		assertEquals("c", r.readLine());
		assertEquals("\u00e9", r.readLine());
		assertNull(r.readLine());
	}

	@Test
	public void utf8DropsItsByteOrderMark() throws IOException
	{
		// The three-byte mark is dropped and gives no character.
		TextStreamReader r = reader("utf-8", 0xEF, 0xBB, 0xBF, 0xE5, 0x90, 0x8D, '\r', '\n', 'x');
		assertEquals("\u540d", r.readLine());
		assertEquals("x", r.readLine());
		assertNull(r.readLine());
	}

	@Test
	public void unicodeReadsEitherByteOrderAndKeepsAFirstCharacterThatIsNoMark() throws IOException
	{
		// FF FE means low byte first. FE FF and a missing mark both read high byte first, so 0,
		// 'A' yields 'A'.
		TextStreamReader little = reader("Unicode", 0xFF, 0xFE, 'A', 0, '\n', 0, 'B', 0);
		assertEquals("A", little.readLine());
		assertEquals("B", little.readLine());
		assertEquals("AB", reader("unicode", 0xFE, 0xFF, 0, 'A', 0, 'B').readLine());
		assertEquals("AB", reader("unicode", 0, 'A', 0, 'B').readLine());
	}

	@Test
	public void readSignalsTheEndOfTheText() throws IOException
	{
		TextStreamReader r = reader("ISO8859_1", 'a', 'b', 'c');
		char[] chars = new char[2];
		// Three bytes give 2, then the 1 left over, then -1.
		assertEquals(2, r.read(chars, 0, 2));
		assertEquals(1, r.read(chars, 0, 2));
		assertEquals(-1, r.read(chars, 0, 2));
	}

	@Test(expected = UnsupportedEncodingException.class)
	public void anUnknownEncodingIsRefused() throws IOException
	{
		reader("gb2312", 'a');
	}
}
