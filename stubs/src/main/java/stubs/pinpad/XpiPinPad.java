/*
 * Stand-in for a VeriFone XPI PIN pad with its chip reader, so that the terminal's XPI driver
 * (MelviRo.drivers.common.test) and ChipCardReader run without the device. It listens on a TCP
 * port of 127.0.0.1 that the terminal's serial port name maps to through the javax.comm
 * stand-in (-Djavax.comm.port.COM8=127.0.0.1:PORT). Packets are STX, id, fields after FS, ETX,
 * LRC (XOR after STX through ETX). Each packet is acknowledged with 06 and answered with STX, id,
 * a two-digit code, fields, ETX, LRC; answers that need the cardholder come after a pause. CAN
 * (18) cancels the prompt in progress. PIN blocks (ISO format 0, triple DES under "pinkey") and
 * MACs (retail MAC under "mackey", or "mackey2" for the second slot) are computed from the
 * request; the card, PIN and key presses come from PadInput. The chip card: C30 waits for it,
 * C32 makes its first decision (offline PIN, TVR against the floor limit of the MVT record its
 * scheme points to, cryptogram under "cardkey"), C34 its second one, C36 reads its tags.
 *
 *   java stubs.pinpad.XpiPinPad PORT CARDFILE
 */
package stubs.pinpad;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class XpiPinPad {
	private static final char FS = 0x1C;
	private final PadInput input;
	private final ServerSocket server;
	private volatile boolean running = true;
	private volatile String pending;
	private OutputStream out;
	/** Chip reader tables: "D15.00" → fields of EST record 00, "D16.01" → template size, ... */
	public final Map<String, String> tables = new TreeMap<String, String>();
	/** Tags of the chip transaction in progress (hex values), from the C32 request and the card. */
	private final Map<String, String> emv = new TreeMap<String, String>();
	private int atc;

	private XpiPinPad(int port, PadInput input) throws IOException {
		this.input = input;
		atc = Integer.parseInt(input.get("atc", "1"));
		server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::run, "xpi-pad");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the pad on port (0: any free port, see getPort()). */
	public static XpiPinPad start(int port, PadInput input) throws IOException {
		return new XpiPinPad(port, input);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		running = false;
		server.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: XpiPinPad PORT [CARDFILE]");
			return;
		}
		PadInput input = new PadInput("xpi", PadInput.load(args.length > 1 ? args[1] : null), true);
		XpiPinPad pad = start(Integer.parseInt(args[0]), input);
		input.show("listening on 127.0.0.1:" + pad.getPort());
		Thread.currentThread().join();
	}

	private void run() {
		while (running) {
			try (Socket s = server.accept()) {
				out = s.getOutputStream();
				DataInputStream in = new DataInputStream(s.getInputStream());
				input.show("terminal connected");
				while (true) {
					int b = in.readUnsignedByte();
					if (b == 0x18) {
						if (pending != null)
							input.add("cancel");
						else
							answer("CAN", "00");
					} else if (b == 0x02) {
						ByteArrayOutputStream p = new ByteArrayOutputStream();
						while ((b = in.readUnsignedByte()) != 0x03)
							p.write(b);
						p.write(0x03);
						byte lrc = (byte) in.readUnsignedByte();
						if (MelviRoLrc(p.toByteArray()) != lrc) {
							write(new byte[] { 0x15 });
							continue;
						}
						write(new byte[] { 0x06 });
						String[] f = new String(p.toByteArray(), 0, p.size() - 1, StandardCharsets.ISO_8859_1).split(
						        String.valueOf(FS), -1);
						Thread h = new Thread(() -> handle(f), "xpi-command");
						h.setDaemon(true);
						h.start();
					}
				}
			} catch (IOException e) {
			}
		}
	}

	private static byte MelviRoLrc(byte[] b) {
		byte lrc = 0;
		for (byte x : b)
			lrc ^= x;
		return lrc;
	}

	private synchronized void write(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	private void answer(String id, String code, String... fields) throws IOException {
		StringBuilder sb = new StringBuilder(id).append(code);
		for (String f : fields)
			sb.append(FS).append(f);
		byte[] body = (sb.append((char) 0x03).toString()).getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0x02);
		p.write(body, 0, body.length);
		p.write(MelviRoLrc(body));
		write(p.toByteArray());
	}

	private String ask(String id, String prompt) throws IOException {
		pending = id;
		try {
			Thread.sleep(600); // the answer follows the acknowledge, as a cardholder's does
			return input.next(prompt).toLowerCase();
		} catch (InterruptedException e) {
			return "cancel";
		} finally {
			pending = null;
		}
	}

	private synchronized void handle(String[] f) {
		String id = f[0];
		try {
			switch (id) {
			case "S21":
				input.show("AMOUNT " + f[2] + ("1".equals(f[5]) ? "  SURCHARGE " + f[6] : ""));
				answer(id, ask(id, "OK? (enter or cancel)").equals("cancel") ? "01" : "00");
				break;
			case "S70":
				input.show(f[2] + "  AMOUNT " + f[3]);
				String pin = ask(id, "ENTER PIN");
				if (pin.equals("cancel") || pin.length() < 4) {
					answer(id, "01");
					break;
				}
				byte[] pb = PadInput.pinBlock(key("pinkey", "0123456789ABCDEFFEDCBA9876543210"), pin, f[4]);
				answer(id, "00", PadInput.hex(pb), input.get("account", "1"), mac("0", f[5]), input.get("pem", "0"));
				break;
			case "S66":
				answer(id, "00", mac(f[1], f[2]));
				break;
			case "S11":
			case "S13":
				for (int i = 1; i < f.length; i++)
					if (f[i].length() > 0)
						input.show((id.equals("S13") && i > 3 ? "F" + (i - 3) + " " : "") + f[i]);
				String k = ask(id, "KEY (enter, cancel" + (id.equals("S13") ? ", F1-F3)" : ")"));
				answer(id, k.equals("enter") ? "00" : k.equals("cancel") ? "01" : k.matches("f[1-3]") ? "1" + k.charAt(1) : "02");
				break;
			case "S14":
			case "S09":
				for (int i = 1; i < f.length; i++)
					input.show(f[i]);
				answer(id, "00");
				break;
			case "D16":
				tables.put("D16." + f[1], f[2]);
				answer(id, "00");
				break;
			case "D15":
			case "D14":
			case "D13":
			case "D17":
			case "D19":
				// a record of a table whose template is too small is refused
				String template = id.equals("D15") || id.equals("D13") ? "01" : id.equals("D14") ? "02" : id.equals("D17") ? "03" : "04";
				String size = tables.get("D16." + template);
				boolean fits = id.equals("D13") ? size != null : size != null && Integer.parseInt(f[1]) < Integer.parseInt(size);
				if (fits)
					tables.put(id + "." + f[1] + (id.equals("D13") ? "." + f[3] : ""), String.join("|", f).substring(4));
				input.show("table " + id + " record " + f[1] + (fits ? " loaded" : " refused"));
				answer(id, fits ? "00" : "05");
				break;
			case "D12":
				tables.keySet().removeIf(key -> key.startsWith("D11."));
				answer(id, "00");
				break;
			case "D11":
				String file = f[2] + "." + f[4];
				tables.put("D11." + file, f[6]);
				answer(id, "00", file);
				break;
			case "D18":
			case "C25":
				answer(id, "00");
				break;
			case "C30":
				input.show("INSERT CARD");
				answer(id, ask(id, "CARD (insert or cancel)").equals("cancel") ? "01" : "00");
				break;
			case "C32":
				firstDecision(id, f);
				break;
			case "C34":
				// approved by the host, or approved offline by the terminal that could not go online
				boolean approved = "0".equals(f[3]) && "00".equals(f[1]) || "Y3".equals(f[1]);
				emv.put("8A", PadInput.hex(f[1].getBytes(StandardCharsets.ISO_8859_1)));
				emv.put("9F27", approved ? "40" : "00");
				emv.put("9F26", cryptogram());
				input.show(approved ? "APPROVED" : "DECLINED");
				answer(id, "00", "9F27", emv.get("9F27"), "9F26", emv.get("9F26"), "8A", emv.get("8A"));
				break;
			case "C36":
				String[] tv = new String[2 * (f.length - 1)];
				for (int i = 1; i < f.length; i++) {
					tv[2 * i - 2] = f[i];
					tv[2 * i - 1] = emv.containsKey(f[i]) ? emv.get(f[i]) : "";
				}
				answer(id, "00", tv);
				break;
			default:
				answer(id, "99");
			}
		} catch (IOException e) {
			input.show("error: " + e);
		}
	}

	/**
	 * C32: the terminal's tags come as pairs of tag and hex value; the answer is the decision
	 * ("01" ARQC over the floor limit, "Y1" TC under it, "Z1" AAC after a wrong PIN, "01" code
	 * in the header when cancelled) and the card's tags as pairs.
	 */
	private void firstDecision(String id, String[] f) throws IOException {
		emv.clear();
		for (int i = 1; i + 1 < f.length; i += 2)
			emv.put(f[i], f[i + 1]);
		long amount = Long.parseLong(emv.containsKey("9F02") ? emv.get("9F02") : "0");
		String pin = input.get("pin", ""), cvm = "1F0302";
		if (pin.length() > 0) {
			input.show(String.format("AMOUNT %d.%02d  ENTER PIN", amount / 100, amount % 100));
			String p = ask(id, "PIN");
			if (p.equals("cancel")) {
				answer(id, "01");
				return;
			}
			cvm = p.equals(pin) ? "010002" : "010001";
			input.show(p.equals(pin) ? "PIN OK" : "INCORRECT PIN");
		}
		String aid = input.get("aid", "A0000000031010"), pan = input.get("pan", ""), expiry = input.get("expiry", "9912");
		String track2 = pan + "D" + expiry + input.get("servicecode", "201") + "00000";
		long floor = floorLimit(aid);
		emv.put("4F", aid);
		emv.put("50", PadInput.hex(input.get("label", "CREDIT").getBytes(StandardCharsets.ISO_8859_1)));
		emv.put("9F12", emv.get("50"));
		emv.put("5A", pan.length() % 2 == 1 ? pan + "F" : pan);
		emv.put("5F24", expiry + "31");
		emv.put("5F25", input.get("effective", "0001") + "01");
		emv.put("5F34", input.get("sequence", "01"));
		emv.put("57", track2.length() % 2 == 1 ? track2 + "F" : track2);
		emv.put("82", "3800");
		emv.put("9F09", "008C");
		emv.put("9F10", "06010A03A00000");
		emv.put("9F34", cvm);
		emv.put("9F39", "05");
		emv.put("9F36", String.format("%04X", ++atc));
		emv.put("95", amount > floor ? "0000008000" : "0000000000");
		emv.put("9B", "E800");
		emv.put("9F37", PadInput.hex(PadInput.mac(key("cardkey", "00112233445566778899AABBCCDDEEFF"),
		        PadInput.hex(emv.get("9F36") + emv.get("9F02")))).substring(0, 8));
		emv.put("9F27", cvm.equals("010001") ? "00" : amount > floor ? "80" : "40");
		emv.put("9F26", cryptogram());
		String decision = emv.get("9F27").equals("80") ? "01" : emv.get("9F27").equals("40") ? "Y1" : "Z1";
		input.show("CARD " + (decision.equals("01") ? "GOES ONLINE" : decision.equals("Y1") ? "APPROVES" : "DECLINES")
		        + " (FLOOR LIMIT " + floor + ")");
		String[] tv = new String[2 * emv.size()];
		int i = 0;
		for (Map.Entry<String, String> e : emv.entrySet()) {
			tv[i++] = e.getKey();
			tv[i++] = e.getValue();
		}
		answer(id, decision, tv);
	}

	/**
	 * Floor limit of the MVT record (D14) that the EST record (D15) of the card's RID points to;
	 * its value is sent with the bytes reversed. 0 when no tables were loaded.
	 */
	private long floorLimit(String aid) {
		for (Map.Entry<String, String> est : tables.entrySet()) {
			String[] e = est.getValue().split("\\|", -1);
			if (est.getKey().startsWith("D15.") && e.length > 3 && e[1].length() > 0 && aid.startsWith(e[1])) {
				String mvt = tables.get("D14." + e[3]);
				String[] m = mvt == null ? new String[0] : mvt.split("\\|", -1);
				if (m.length > 5 && m[5].matches("([0-9A-Fa-f]{2})+")) {
					StringBuilder v = new StringBuilder();
					for (int i = m[5].length() - 2; i >= 0; i -= 2)
						v.append(m[5], i, i + 2);
					return Long.parseLong(v.toString(), 16);
				}
			}
		}
		return 0;
	}

	/** The card's cryptogram: retail MAC under the card key over the transaction's tags. */
	private String cryptogram() {
		StringBuilder d = new StringBuilder();
		for (String t : new String[] { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36", "9F27" })
			d.append(emv.containsKey(t) ? emv.get(t) : "");
		return PadInput.hex(PadInput.mac(key("cardkey", "00112233445566778899AABBCCDDEEFF"), PadInput.hex(d.toString())));
	}

	private byte[] key(String name, String def) {
		return PadInput.hex(input.get(name, def));
	}

	private String mac(String slot, String data) {
		byte[] k = "1".equals(slot) ? key("mackey2", "89ABCDEF0123456776543210FEDCBA98")
		        : key("mackey", "FEDCBA98765432100123456789ABCDEF");
		return PadInput.hex(PadInput.mac(k, data.getBytes(StandardCharsets.ISO_8859_1)));
	}
}
