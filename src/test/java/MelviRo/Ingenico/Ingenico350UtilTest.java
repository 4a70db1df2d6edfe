package MelviRo.Ingenico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import yes.util.Hex;

/**
 * The Ingenico link frame: length, control byte, LRC and DLE stuffing.
 */
public class Ingenico350UtilTest {

	@Test
	public void frameCarriesLengthControlByteAndLrc() {
		Ingenico350Util.controlCharacter1 = true;
		// LEN counts CTRL, data and LRC; the LRC is the XOR of CTRL and data
		assertEquals("020007FAFF0B0000000E03", Ingenico350Util.createAPDUCommand(new byte[] { -1, 0x0B, 0, 0, 0 }));
		// the next frame carries the other control byte
		assertEquals("020007FBFF0B0000000F03", Ingenico350Util.createAPDUCommand(new byte[] { -1, 0x0B, 0, 0, 0 }));
	}

	@Test
	public void stxEtxAndDleAreStuffedAfterTheLengthOnly() {
		byte[] data = Hex.fromString("FF02031000000000000000000000");
		Ingenico350Util.controlCharacter1 = true;
		byte[] frame = Hex.fromString(Ingenico350Util.createAPDUCommand(data));
		// LEN 0x0010 is sent as it is, the 02, 03 and 10 of the data after a DLE
		assertEquals("020010FAFF100210031010", Hex.toString(frame).substring(0, 22));
		String parsed = Ingenico350Util.removeDLECharacters(Hex.fromString("06" + Hex.toString(frame)));
		assertEquals("06020010FA" + Hex.toString(data), parsed.substring(0, parsed.length() - 4));
		assertEquals("", Ingenico350Util.removeDLECharacters(null));
	}

	@Test
	public void acknowledgeFollowsTheControlByte() {
		assertArrayEquals(new byte[] { 0x06 }, Ingenico350Util.getAcknowledge("06020004FAC0003A03"));
		assertArrayEquals(new byte[] { 0x05 }, Ingenico350Util.getAcknowledge("020004FBC0003B03"));
		assertArrayEquals(new byte[0], Ingenico350Util.getAcknowledge("06"));
	}
}
