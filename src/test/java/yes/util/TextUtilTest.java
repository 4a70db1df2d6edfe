/*
 * Checks leading-character trimming and float truncation at their edges.
 */
package yes.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text helpers' edge cases. */
public class TextUtilTest {

	@Test
	public void truncateStringOfOnlyTheTrimCharacterIsEmpty() {
		assertEquals("", TextUtil.truncateString("000", '0'));
		assertEquals("", TextUtil.truncateString("", '0'));
		assertEquals("120", TextUtil.truncateString("00120", '0'));
	}

	@Test
	public void truncateFloatCutsTheDigitsOff() {
		// Digits are cut, not rounded: 19.999 gives 19.99, not 20.00, compared with zero
		// tolerance.
		assertEquals(19.99f, TextUtil.truncateFloat(19.999f, 2), 0f);
		assertEquals(19.99f, TextUtil.truncateFloat(19.99f, 2), 0f);
	}
}
