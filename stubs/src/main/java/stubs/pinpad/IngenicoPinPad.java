/*
 * Stand-in for an Ingenico iPP350 / iWL250 PIN pad, so that the terminal's Ingenico driver
 * (MelviRo.Ingenico) runs without the device. It answers each command it gets; the card, the
 * PIN and the key presses come from PadInput (card file, then console), display text and
 * printed receipts are shown on the console.
 *
 * Serial framing (iPP350), through the javax.comm stand-in: it listens on a TCP port of
 * 127.0.0.1 that the terminal's port name maps to (-Djavax.comm.port.COM9=127.0.0.1:PORT).
 * Frames are STX, LEN (2 bytes), CTRL, data, LRC (XOR of CTRL and data), ETX, DLE-stuffed after
 * LEN; the pad acknowledges each frame (06 for FA/FE, 05 for FB) and waits for the terminal's
 * acknowledge of each frame it sends.
 * IP framing (iWL250): it connects to the terminal's pinPadPort; each message is a 2-byte length
 * and a payload: a serial frame, a bare APDU (printer) or 00 02 FE FE (link); replies carry the
 * reply data, DLE-stuffed as on the serial link.
 *
 *   java stubs.pinpad.IngenicoPinPad serial PORT CARDFILE
 *   java stubs.pinpad.IngenicoPinPad ip TERMINAL_PINPAD_PORT CARDFILE
 * The card stays in the reader from the start of a chip transaction until its stop, or until the
 * answer "remove" comes while the terminal asks whether a card is present.
 */
package stubs.pinpad;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class IngenicoPinPad {
	private static final byte[] LINK = { 0x02, 0x00, 0x02, (byte) 0xFE, (byte) 0xFE, 0x03 };
	private static final byte[] LINK_REQUEST = new byte[0];
	private static final byte[] OK = { (byte) 0x90, 0x00 };
	private static final byte[] CANCELLED = { (byte) 0xFF, (byte) 0xFF };

	private final PadInput input;
	private final boolean ip;
	private final int port;
	private ServerSocket server;
	private volatile boolean running = true;
	private volatile Socket socket;
	private OutputStream out;
	/** Parsed traffic from the terminal: Integer (06, 05, 18), byte[] APDU or LINK_REQUEST. */
	private final BlockingQueue<Object> incoming = new LinkedBlockingQueue<Object>();

	/** Files in the pad's file system (P2P download) and lines printed on its printer. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final List<String> printed = new ArrayList<String>();

	private Map<String, byte[]> tlv = new HashMap<String, byte[]>();
	private int atc;
	private byte font = 0, format = 0;
	private boolean session;
	/** A card is in the reader: inserted at the start of a chip transaction, taken out at its end. */
	private boolean cardIn;
	private String downloadName;
	private int downloadSize;
	private ByteArrayOutputStream download;

	private IngenicoPinPad(boolean ip, int port, PadInput input) throws IOException {
		this.ip = ip;
		this.input = input;
		atc = Integer.parseInt(input.get("atc", "1"));
		if (!ip) {
			server = new ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1"));
			port = server.getLocalPort();
		}
		this.port = port;
		Thread t = new Thread(this::connectionLoop, "ingenico-pad");
		t.setDaemon(true);
		t.start();
		Thread h = new Thread(this::commandLoop, "ingenico-pad-commands");
		h.setDaemon(true);
		h.start();
	}

	/** Starts a serial-framed pad listening on port (0: any free port, see getPort()). */
	public static IngenicoPinPad serial(int port, PadInput input) throws IOException {
		return new IngenicoPinPad(false, port, input);
	}

	/** Starts an IP pad that connects to the terminal's pinPadPort. */
	public static IngenicoPinPad ip(int terminalPort, PadInput input) throws IOException {
		return new IngenicoPinPad(true, terminalPort, input);
	}

	public int getPort() {
		return port;
	}

	public void close() {
		running = false;
		try {
			if (server != null)
				server.close();
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: IngenicoPinPad serial|ip PORT [CARDFILE]");
			return;
		}
		PadInput input = new PadInput("ingenico", PadInput.load(args.length > 2 ? args[2] : null), true);
		IngenicoPinPad pad = args[0].equals("ip") ? ip(Integer.parseInt(args[1]), input)
		        : serial(Integer.parseInt(args[1]), input);
		input.show((pad.ip ? "connecting to 127.0.0.1:" : "listening on 127.0.0.1:") + pad.getPort());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- transport

	private void connectionLoop() {
		while (running) {
			try {
				if (ip) {
					try {
						socket = new Socket("127.0.0.1", port);
					} catch (IOException e) {
						Thread.sleep(500);
						continue;
					}
				} else
					socket = server.accept();
				socket.setTcpNoDelay(true);
				out = socket.getOutputStream();
				input.show("terminal connected");
				DataInputStream in = new DataInputStream(socket.getInputStream());
				if (ip)
					readIp(in);
				else
					readSerial(in);
			} catch (Exception e) {
			}
			input.show("terminal disconnected");
		}
	}

	private void readIp(DataInputStream in) throws IOException {
		while (true) {
			byte[] payload = new byte[in.readUnsignedShort()];
			in.readFully(payload);
			if (payload.length > 0 && payload[0] == 0x02)
				readFrame(new DataInputStream(new java.io.ByteArrayInputStream(payload, 1, payload.length - 1)));
			else if (PadInput.hex(payload).equals("0002FEFE"))
				incoming.add(LINK_REQUEST);
			else
				incoming.add(payload);
		}
	}

	private void readSerial(DataInputStream in) throws IOException {
		while (true) {
			int b = in.readUnsignedByte();
			if (b == 0x02)
				readFrame(in);
			else if (b == 0x06 || b == 0x05 || b == 0x18)
				incoming.add(Integer.valueOf(b));
		}
	}

	/** Reads a frame after its STX; acknowledges it on the serial link and queues its APDU. */
	private void readFrame(DataInputStream in) throws IOException {
		int len = in.readUnsignedShort();
		byte[] body = new byte[len];
		for (int i = 0; i < len; i++) {
			int b = in.readUnsignedByte();
			body[i] = (byte) (b == 0x10 ? in.readUnsignedByte() : b);
		}
		in.readUnsignedByte(); // ETX
		byte lrc = 0;
		for (int i = 0; i < len - 1; i++)
			lrc ^= body[i];
		if (len < 2 || lrc != body[len - 1]) {
			input.show("frame with a wrong LRC refused");
			if (!ip)
				write(new byte[] { 0x15 });
			return;
		}
		if (!ip)
			write(new byte[] { (byte) (body[0] == (byte) 0xFB ? 0x05 : 0x06) });
		incoming.add(body[0] == (byte) 0xFE ? LINK_REQUEST : java.util.Arrays.copyOfRange(body, 1, len - 1));
	}

	private synchronized void write(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	/** Sends reply data: framed on the serial link, with its length on IP. */
	private void send(byte[] data) throws IOException {
		if (ip) {
			// DLE-stuffed as on the serial link: the terminal takes the stuffing out of both
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			for (byte b : data) {
				if (b == 0x02 || b == 0x03 || b == 0x10)
					d.write(0x10);
				d.write(b);
			}
			write(cat(new byte[] { (byte) (d.size() >> 8), (byte) d.size() }, d.toByteArray()));
			return;
		}
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		byte lrc = (byte) 0xFA;
		for (byte b : data)
			lrc ^= b;
		byte[] body = cat(new byte[] { (byte) 0xFA }, data, new byte[] { lrc });
		f.write(0x02);
		f.write((body.length) >> 8);
		f.write(body.length);
		for (byte b : body) {
			if (b == 0x02 || b == 0x03 || b == 0x10)
				f.write(0x10);
			f.write(b);
		}
		f.write(0x03);
		write(f.toByteArray());
	}

	/** Sends one frame of a multi-frame answer and waits until the terminal acknowledges it. */
	private void sendAndWait(byte[] data) throws Exception {
		send(data);
		if (ip) {
			Thread.sleep(400);
			return;
		}
		Object o = incoming.poll(5, TimeUnit.SECONDS);
		if (o instanceof byte[])
			incoming.add(o);
		Thread.sleep(300);
		while (incoming.peek() instanceof Integer)
			incoming.poll();
	}

	// ---------------------------------------------------------------- commands

	private void commandLoop() {
		while (running) {
			try {
				Object o = incoming.take();
				if (!(o instanceof byte[]))
					continue;
				byte[] apdu = (byte[]) o;
				if (apdu == LINK_REQUEST) {
					if (ip)
						send(new byte[] { (byte) 0xFE, (byte) 0xFE });
					else
						write(LINK);
					continue;
				}
				byte[] reply = apdu.length < 2 ? new byte[] { 0x67, 0x00 } : command(apdu);
				if (reply != null)
					send(reply);
			} catch (Exception e) {
				input.show("error: " + e);
			}
		}
	}

	private byte[] command(byte[] a) throws Exception {
		int ins = a[1] & 0xFF, p1 = a.length > 2 ? a[2] & 0xFF : 0, p2 = a.length > 3 ? a[3] & 0xFF : 0;
		if (ins == 0x81) {
			int lc = a.length > 6 ? ((a[4] & 0xFF) << 8) | (a[5] & 0xFF) : 0;
			return emv(p1, p2, java.util.Arrays.copyOfRange(a, 6, 6 + lc));
		}
		if (ins == 0x80)
			return fileSystem(a);
		byte[] data = a.length > 5 ? java.util.Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xFF)) : new byte[0];
		switch (ins) {
		case 0x00:
			// The serial number is the card file's "serial" entry or a fixed default, not a value
			// read from any device, so every run reports the same serial unless the file sets one.
			return cat(PadInput.hex("0D1B000208"), ascii(input.get("serial", "10293847")), new byte[1], OK);
		case 0x01:
			if (cardIn && input.takeIf("remove")) {
				cardIn = false;
				input.show("card removed");
			}
			return cat(new byte[] { (byte) (cardIn ? 1 : 0) }, OK);
		case 0x02:
			display(data, p2 == 1);
			return OK;
		case 0x03:
			return keypad(p2, data);
		case 0x05:
			return menu(data);
		case 0x07:
			return e2ee(p1, p2);
		case 0x08:
			if (p2 == 6)
				return cat(PadInput.pinBlock(PadInput.hex(input.get("pinkey", "0123456789ABCDEFFEDCBA9876543210")),
				        input.next("ENTER PIN"), input.get("pan", "")), OK);
			return OK;
		case 0x09:
			return cat(PadInput.hex(input.get("version", "01020304")), OK);
		case 0x0E:
			return printer(p1, p2, a);
		case 0x04:
		case 0x0B:
		case 0x0C:
			return OK;
		default:
			return new byte[] { 0x6D, 0x00 };
		}
	}

	private void display(byte[] d, boolean codeTable) {
		int at = codeTable ? 3 : 2;
		String text = new String(d, at, d.length - at, StandardCharsets.ISO_8859_1);
		for (int i = 0; i < text.length(); i += 16)
			input.show("| " + text.substring(i, Math.min(text.length(), i + 16)) + " |");
	}

	private byte[] keypad(int p2, byte[] data) {
		if (p2 == 1) {
			String k = input.next("PRESS A KEY (enter, cancel, clear or a digit)").toLowerCase();
			byte key = k.equals("enter") ? 0x0D : k.equals("cancel") ? 0x1B : k.equals("clear") ? 0x08 : (byte) k.charAt(0);
			return new byte[] { key, (byte) 0x90, 0x00 };
		}
		String v = input.next(p2 == 2 ? "ENTER AMOUNT (minor units)" : "ENTER NUMBER (prompt " + PadInput.hex(data) + ")");
		return v.equalsIgnoreCase("cancel") ? CANCELLED : cat(ascii(v), OK);
	}

	private byte[] menu(byte[] d) {
		int i = 0;
		input.show(new String(d, i + 2, d[i + 1], StandardCharsets.ISO_8859_1));
		i += 2 + d[i + 1];
		int count = i < d.length ? d[i++] : 0;
		for (int n = 1; n <= count; n++, i += 2 + d[i + 1])
			input.show(n + ". " + new String(d, i + 2, d[i + 1], StandardCharsets.ISO_8859_1));
		String v = input.next("CHOOSE");
		return v.equalsIgnoreCase("cancel") ? CANCELLED : new byte[] { (byte) Integer.parseInt(v), (byte) 0x90, 0x00 };
	}

	private byte[] e2ee(int p1, int p2) {
		switch (p1) {
		case 0x01:
			String ksn = input.get("ksn", "");
			return ksn.length() == 0 ? cat(new byte[1], OK) : cat(new byte[] { 1, (byte) ksn.length() }, ascii(ksn), OK);
		case 0x02:
			String v = input.next(p2 == 1 ? "KEY CARD: PAN,MMYY" : "KEY CARD: PAN,MMYY,CVV");
			if (v.equalsIgnoreCase("cancel"))
				return CANCELLED;
			String[] f = (v + ",,").split(",");
			String cvv = p2 == 1 ? "" : f[2].trim();
			return cat(new byte[] { (byte) f[0].trim().length() }, ascii(f[0].trim()), ascii(f[1].trim()),
			        new byte[] { (byte) cvv.length() }, ascii(cvv), OK);
		case 0x03:
			// checks: chip card, international, online authorisation, PIN required, ATM only
			String sc = input.get("servicecode", "201");
			char d1 = sc.charAt(0), d2 = sc.charAt(1), d3 = sc.charAt(2);
			boolean[] r = { d1 == '2' || d1 == '6', d1 == '1' || d1 == '2', d2 == '2', "035".indexOf(d3) >= 0, d3 == '4' };
			byte[] out = new byte[r.length + 1];
			out[0] = (byte) r.length;
			for (int i = 0; i < r.length; i++)
				out[i + 1] = (byte) (r[i] ? 1 : 0);
			return cat(out, OK);
		case 0x04:
			int now = yymm(Calendar.getInstance());
			int exp = Integer.parseInt(input.get("expiry", "9912")), eff = Integer.parseInt(input.get("effective", "0001"));
			return exp < now ? PadInput.hex("8E90") : eff > now ? PadInput.hex("8E91") : OK;
		default:
			return new byte[] { 0x6A, (byte) 0x86 };
		}
	}

	private static int yymm(Calendar c) {
		return (c.get(Calendar.YEAR) % 100) * 100 + c.get(Calendar.MONTH) + 1;
	}

	private byte[] printer(int p1, int p2, byte[] a) {
		switch (p1) {
		case 0x00:
			return cat(new byte[] { 0, 0, font, format }, OK);
		case 0x02:
			font = (byte) p2;
			return OK;
		case 0x03:
			format = (byte) p2;
			return OK;
		case 0x10:
			String text = new String(a, 5, a[4] & 0xFF, StandardCharsets.ISO_8859_1);
			for (String line : text.split("\r", -1)) {
				if (line.length() == 0)
					continue;
				printed.add(line);
				input.show("PRINT " + line);
			}
			return OK;
		case 0x20:
			input.show("PAPER FEED " + p2);
			return OK;
		default:
			return OK;
		}
	}

	// ---------------------------------------------------------------- file system (P2P loader)

	private byte[] fileSystem(byte[] a) {
		int len = (a[3] & 0xFF) | ((a[4] & 0xFF) << 8);
		int cmd = a[5];
		byte[] data = java.util.Arrays.copyOfRange(a, 6, 5 + len);
		int rc = 0;
		String names = "";
		if (cmd == 0x01)
			rc = session ? 1 : 0;
		else if (!session && cmd != 0x0C)
			rc = -1;
		else if (cmd == 0x03) {
			downloadName = new String(data, 0, 12, StandardCharsets.ISO_8859_1);
			downloadSize = (data[12] & 0xFF) | ((data[13] & 0xFF) << 8) | ((data[14] & 0xFF) << 16) | ((data[15] & 0xFF) << 24);
			download = new ByteArrayOutputStream();
			rc = files.containsKey(downloadName) ? -2 : 0;
		} else if (cmd == 0x04) {
			if (download == null)
				rc = -6;
			else {
				download.write(data, 0, data.length);
				rc = download.size() >= downloadSize ? 2 : 0;
			}
		} else if (cmd == 0x06) {
			if (download == null || download.size() != downloadSize)
				rc = -8;
			else {
				files.put(downloadName, download.toByteArray());
				input.show("file " + downloadName + " stored, " + downloadSize + " bytes");
				download = null;
			}
		} else if (cmd == 0x05)
			rc = files.remove(new String(data, 0, 12, StandardCharsets.ISO_8859_1)) == null ? -7 : 0;
		else if (cmd == 0x0B)
			names = String.join(",", files.keySet());
		if (cmd == 0x01)
			session = true;
		else if (cmd == 0x02)
			session = false;
		return cat(new byte[] { 2, 0, 0x06, (byte) rc }, ascii(names));
	}

	// ---------------------------------------------------------------- EMV level 2

	private byte[] emv(int p1, int p2, byte[] data) throws Exception {
		switch (p1) {
		case 0x01:
			if (p2 != 0)
				return PadInput.hex("8E09");
			tlv = parseTlv(data);
			input.show("AMOUNT " + amount() + "   INSERT CARD");
			if (input.next("CARD (insert or cancel)").equalsIgnoreCase("cancel"))
				return CANCELLED;
			cardIn = true;
			sendAndWait(PadInput.hex("C000"));
			atc++;
			return cat(new byte[] { 0 }, amountDol(), OK);
		case 0x02:
			tlv.putAll(parseTlv(data));
			if (input.get("pin", "").length() > 0) {
				sendAndWait(PadInput.hex("C003"));
				for (int tries = 3;;) {
					String pin = input.poll(3000);
					if (pin == null) {
						sendAndWait(PadInput.hex("C006"));
						continue;
					}
					input.show("PIN ****");
					if (pin.equalsIgnoreCase("cancel"))
						return CANCELLED;
					if (pin.equals(input.get("pin", ""))) {
						tlv.put("9F34", PadInput.hex("010002"));
						break;
					}
					if (--tries == 0)
						return PadInput.hex("8E0B");
					sendAndWait(PadInput.hex(tries == 1 ? "C005" : "C004"));
				}
				sendAndWait(PadInput.hex("C007"));
			} else
				tlv.put("9F34", PadInput.hex("1F0302"));
			return cat(new byte[] { 1 }, onlineDol(), OK);
		case 0x03:
			tlv.putAll(parseTlv(data));
			String result = PadInput.hex(value("DF39", new byte[0]));
			String arc = new String(value("8A", new byte[0]), StandardCharsets.ISO_8859_1);
			// The stub decides the outcome itself rather than running card risk management: when
			// DF39 is "00" it approves only on ARC "00"; otherwise it approves when the amount is
			// at most the floor limit (9F1B). For example, with DF39 absent, an amount of 1500 and
			// a floor limit of 2000 give approval.
			boolean approved = result.equals("00") ? arc.equals("00") : amountValue() <= floorLimit();
			tlv.put("9F27", new byte[] { (byte) (approved ? 0x40 : 0x00) });
			input.show(approved ? "APPROVED" : "DECLINED");
			return cat(new byte[] { 0 }, responseDol(), OK);
		case 0x04:
			byte[] msg = parseTlv(data).get("DF73");
			input.show(msg == null ? "REMOVE CARD" : new String(msg, StandardCharsets.ISO_8859_1));
			if (cardIn)
				input.show("card removed");
			cardIn = false;
			tlv = new HashMap<String, byte[]>();
			return OK;
		default:
			input.show("configuration command 81 " + String.format("%02X %02X, %d bytes", p1, p2, data.length));
			return OK;
		}
	}

	private long floorLimit() {
		return new java.math.BigInteger(1, value("9F1B", new byte[1])).longValue();
	}

	private long amountValue() {
		return Long.parseLong(PadInput.hex(value("9F02", new byte[6])));
	}

	private String amount() {
		long v = amountValue();
		return String.format("%d.%02d", v / 100, v % 100);
	}

	private byte[] value(String tag, byte[] def) {
		byte[] v = tlv.get(tag);
		return v == null ? def : v;
	}

	private String value(String tag, String def) {
		byte[] v = tlv.get(tag);
		return v == null ? def : new String(v, StandardCharsets.ISO_8859_1);
	}

	private static Map<String, byte[]> parseTlv(byte[] d) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		for (int i = 0; i < d.length;) {
			int start = i;
			if ((d[i++] & 0x1F) == 0x1F)
				while ((d[i++] & 0x80) != 0)
					;
			String tag = PadInput.hex(java.util.Arrays.copyOfRange(d, start, i));
			int len = d[i++] & 0xFF;
			if (len == 0x81)
				len = d[i++] & 0xFF;
			m.put(tag, java.util.Arrays.copyOfRange(d, i, Math.min(d.length, i + len)));
			i += len;
		}
		return m;
	}

	private byte[] pad(String hex, int bytes) {
		return PadInput.hex((hex + "FFFFFFFFFFFFFFFFFFFFFFFF").substring(0, bytes * 2));
	}

	private byte[] text(String key, String def, int bytes) {
		String v = input.get(key, def) + "                          ";
		return ascii(v.substring(0, bytes));
	}

	private byte[] var(byte[] v) {
		return cat(new byte[] { (byte) (v.length >> 8), (byte) v.length }, v);
	}

	private byte[] track2() {
		String t = input.get("pan", "") + "D" + input.get("expiry", "9912") + input.get("servicecode", "201") + "00000";
		return PadInput.hex(t.length() % 2 == 1 ? t + "F" : t);
	}

	private byte[] amountDol() {
		return cat(pad(input.get("pan", ""), 10), PadInput.hex(input.get("expiry", "9912") + "31"),
		        PadInput.hex(input.get("effective", "0001") + "01"), var(PadInput.hex(input.get("aid", "A0000000031010"))),
		        PadInput.hex(input.get("sequence", "01")), text("label", "CREDIT", 16), text("label", "CREDIT", 16),
		        text("name", "CARDHOLDER", 26), var(track2()), PadInput.hex("FF00"), PadInput.hex("008C"));
	}

	/**
	 * The card's cryptogram: retail MAC under the card key over amount, other amount, country,
	 * TVR, currency, date, type, unpredictable number, AIP, ATC and the cryptogram type.
	 */
	private byte[] cryptogram(byte cid) {
		byte[] un = PadInput.mac(cardKey(), cat(atc(), value("9F02", new byte[6])));
		tlv.put("9F37", java.util.Arrays.copyOf(un, 4));
		return PadInput.mac(cardKey(), cat(value("9F02", new byte[6]), value("9F03", new byte[6]), value("9F1A", new byte[2]),
		        tvr(), value("5F2A", new byte[2]), value("9A", new byte[3]), value("9C", new byte[1]), tlv.get("9F37"),
		        PadInput.hex("3800"), atc(), new byte[] { cid }));
	}

	private byte[] cardKey() {
		return PadInput.hex(input.get("cardkey", "00112233445566778899AABBCCDDEEFF"));
	}

	private byte[] atc() {
		return new byte[] { (byte) (atc >> 8), (byte) atc };
	}

	/** TVR: only "transaction exceeds floor limit" is evaluated. */
	private byte[] tvr() {
		return new byte[] { 0, 0, 0, (byte) (amountValue() > floorLimit() ? 0x80 : 0), 0 };
	}

	/**
	 * The issuer application data is a fixed constant, the same on every transaction, not data
	 * computed by a card.
	 */
	private byte[] iad() {
		return PadInput.hex("06010A03A00000");
	}

	private byte[] onlineDol() {
		byte[] ac = cryptogram((byte) 0x80);
		return cat(tvr(), PadInput.hex("6800"), pad(input.get("pan", ""), 10), ac, new byte[] { (byte) 0x80 },
		        new byte[] { 1 }, value("9F34", new byte[3]), PadInput.hex("0000"), var(iad()), tlv.get("9F37"),
		        PadInput.hex(input.get("sequence", "01")), var(track2()), PadInput.hex(input.get("expiry", "9912") + "31"),
		        PadInput.hex(input.get("effective", "0001") + "01"), PadInput.hex("F040008800"), PadInput.hex("0010000000"),
		        PadInput.hex("F040049800"), value("9F35", new byte[] { 0x22 }), PadInput.hex("3800"),
		        value("9F33", PadInput.hex("E0F8C8")), atc());
	}

	private byte[] responseDol() {
		byte cid = value("9F27", new byte[1])[0];
		byte[] ac = cryptogram(cid);
		return cat(tvr(), ac, new byte[] { cid }, tlv.get("9F37"), value("9F34", new byte[3]), var(iad()), atc(),
		        PadInput.hex("E800"), PadInput.hex("F040008800"), PadInput.hex("0010000000"), PadInput.hex("F040049800"),
		        value("9F35", new byte[] { 0x22 }), PadInput.hex("3800"), value("9F33", PadInput.hex("E0F8C8")),
		        new byte[] { (byte) (cid == 0x40 ? 0 : 1) });
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.write(p, 0, p.length);
		return o.toByteArray();
	}
}
