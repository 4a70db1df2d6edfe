package yes.yeseft.server.swingevt;

import java.awt.Color;

/**
 * Splits a colour stored as a decimal RGB number (e.g. "16777215" = white) into red, green, blue.
 */
public class ColorUtility {

	public int[] getRGBColor(String decimalColour) {
		Color color = new Color(Integer.parseInt(decimalColour.trim()));
		return new int[] { color.getRed(), color.getGreen(), color.getBlue() };
	}
}
