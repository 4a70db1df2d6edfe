// Stand-in for the EMV kernel (not shipped with the project): magnetic stripe reader of the terminal.
// Holds the tracks that the device control hands over for the transaction in progress.
package sts.drivers.cardholder;

public class STSMagStripeReader {
	private final byte[][] tracks = new byte[4][];

	public void setTrackData(int track, byte[] data) {
		tracks[track] = data;
	}

	public byte[] getTrackData(int track) {
		return tracks[track];
	}
}
