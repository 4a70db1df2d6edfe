package yes.yeseft.server.swingevt;

import java.awt.Color;

/**
 * Splits a colour stored as a decimal number in the configuration tool's blue-green-red order (e.g.
 * "13395507" = red 0x33, green 0x66, blue 0xCC; "16777215" = white) into red, green, blue.
 */
public class ColorUtility {

	public int[] getRGBColor(String decimalColour) {
		Color color = new Color(Integer.parseInt(decimalColour.trim()));
		return new int[] { color.getBlue(), color.getGreen(), color.getRed() };
	}
}
