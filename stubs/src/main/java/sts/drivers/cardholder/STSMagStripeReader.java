// Stand-in for the EMV kernel (not shipped with the project): magnetic stripe reader of the terminal.
// The card "swiped" is read from the file named by the system property sts.magStripeReader.card
// (lines "1=<track 1>" and "2=<track 2>", e.g. 2=;4111111111111111=28122010000000000000?), read
// again on every swipe; without it the reader has no card.
package sts.drivers.cardholder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class STSMagStripeReader {
	public byte[] getTrackData(int track) {
		String file = System.getProperty("sts.magStripeReader.card");
		if (file == null) {
			return null;
		}
		Properties card = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				card.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
		String data = card.getProperty(String.valueOf(track));
		return data == null ? null : data.trim().getBytes();
	}
}
