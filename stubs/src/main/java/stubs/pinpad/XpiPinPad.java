/*
 * Stand-in for a VeriFone XPI PIN pad with its chip reader, so that the terminal's XPI driver
 * (MelviRo.drivers.common.test) and ChipCardReader run without the device. It listens on a TCP
 * port of 127.0.0.1 that the terminal's serial port name maps to through the javax.comm
 * stand-in (-Djavax.comm.port.COM8=127.0.0.1:PORT). Packets are STX, id, fields after FS, ETX,
 * LRC (XOR after STX through ETX). Each packet is acknowledged with 06 and answered with STX, id,
 * a two-digit code, fields, ETX, LRC; answers that need the cardholder come after a pause. CAN
 * (18) cancels the prompt in progress. PIN blocks (ISO format 0, triple DES under "pinkey") and
 * MACs (retail MAC under "mackey", or "mackey2" for the second slot) are computed from the
 * request; the card, PIN and key presses come from PadInput.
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
	private String cid = "80";

	private XpiPinPad(int port, PadInput input) throws IOException {
		this.input = input;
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
			case "C34":
				cid = "0".equals(f[3]) && "00".equals(f[1]) ? "40" : "00";
				input.show(cid.equals("40") ? "APPROVED" : "DECLINED");
				answer(id, "00", "9F27", cid);
				break;
			case "C36":
				String[] tv = new String[2 * (f.length - 1)];
				for (int i = 1; i < f.length; i++) {
					tv[2 * i - 2] = f[i];
					tv[2 * i - 1] = f[i].equals("9F27") ? cid : f[i].equals("9B") ? "E800" : "0000000000";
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

	private byte[] key(String name, String def) {
		return PadInput.hex(input.get(name, def));
	}

	private String mac(String slot, String data) {
		byte[] k = "1".equals(slot) ? key("mackey2", "89ABCDEF0123456776543210FEDCBA98")
		        : key("mackey", "FEDCBA98765432100123456789ABCDEF");
		return PadInput.hex(PadInput.mac(k, data.getBytes(StandardCharsets.ISO_8859_1)));
	}
}
