/*
 * Stand-in support for the PIN pad stand-ins (Ingenico, VeriFone XPI): the card and the
 * cardholder's key presses. The card comes from a small properties file given at start (pan,
 * expiry YYMM, effective YYMM, sequence, aid, label, name, servicecode, pin, cardkey as 32 hex
 * digits, atc); every prompt takes the next answer from the file's "inputs" list
 * (comma-separated) and, once that is used up, a line typed on the console. Tests add answers
 * with add(). Display text is printed on the console.
 */
package stubs.pinpad;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PadInput {
	final Properties card = new Properties();
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	private final String name;

	public PadInput(String name, Properties card, boolean console) {
		this.name = name;
		this.card.putAll(card);
		for (String a : this.card.getProperty("inputs", "").split(","))
			if (a.trim().length() > 0)
				answers.add(a.trim());
		if (console) {
			Thread t = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null;)
						answers.add(line.trim());
				} catch (IOException e) {
				}
			}, name + "-console");
			t.setDaemon(true);
			t.start();
		}
	}

	public static Properties load(String file) throws IOException {
		Properties p = new Properties();
		if (file != null) {
			FileInputStream in = new FileInputStream(file);
			p.load(in);
			in.close();
		}
		return p;
	}

	public void add(String answer) {
		answers.add(answer);
	}

	public void show(String text) {
		System.out.println("[" + name + "] " + text);
	}

	/** Waits for the cardholder's next answer. */
	public String next(String prompt) {
		show(prompt + " >");
		try {
			return answers.take();
		} catch (InterruptedException e) {
			return "cancel";
		}
	}

	/** The next answer, or null when none comes within ms. */
	public String poll(long ms) throws InterruptedException {
		return answers.poll(ms, TimeUnit.MILLISECONDS);
	}

	/** Takes the next answer only when it is this one (given while nothing else is asked). */
	boolean takeIf(String answer) {
		String a = answers.peek();
		return a != null && a.equalsIgnoreCase(answer) && answers.remove(a);
	}

	String get(String key, String def) {
		return card.getProperty(key, def).trim();
	}

	static byte[] hex(String s) {
		if (s.length() % 2 == 1)
			s = "0" + s;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	/** Two-key triple DES of one 8-byte block, encrypting or decrypting. */
	static byte[] des3(byte[] key16, byte[] block, boolean encrypt) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key16, 0, k, 0, 16);
			System.arraycopy(key16, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Retail MAC (ISO 9797-1 algorithm 3, padding method 2) of data under a 16-byte key: DES CBC
	 * with the left key half, the last block then decrypted with the right half and encrypted
	 * with the left half.
	 */
	static byte[] mac(byte[] key16, byte[] data) {
		byte[] k1 = java.util.Arrays.copyOf(key16, 8), k2 = java.util.Arrays.copyOfRange(key16, 8, 16);
		byte[] h = new byte[8];
		for (int i = 0; i <= data.length; i += 8) {
			for (int j = 0; j < 8; j++)
				h[j] ^= i + j < data.length ? data[i + j] : (byte) (i + j == data.length ? 0x80 : 0);
			h = des(k1, h, Cipher.ENCRYPT_MODE);
		}
		return des(k1, des(k2, h, Cipher.DECRYPT_MODE), Cipher.ENCRYPT_MODE);
	}

	private static byte[] des(byte[] key8, byte[] block, int mode) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key8, "DES"));
			return c.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** ISO 9564 format 0 PIN block of pin and pan, enciphered with triple DES under key16. */
	static byte[] pinBlock(byte[] key16, String pin, String pan) {
		String p = "0" + pin.length() + pin + "FFFFFFFFFFFFFF";
		String digits = pan.replaceAll("[^0-9]", "");
		String a = "0000" + digits.substring(Math.max(0, digits.length() - 13), digits.length() - 1);
		byte[] pb = hex(p.substring(0, 16));
		byte[] ab = hex(("0000000000000000" + a).substring(a.length()));
		for (int i = 0; i < 8; i++)
			pb[i] ^= ab[i];
		return des3(key16, pb, true);
	}
}
