/*
 * Drives the configuration window in a separate JVM, because the tool takes MELVIRO_HOME from the
 * environment, which a running JVM cannot change. home() builds a temporary home with instances 0
 * and 1. run() starts Driver with that home in its environment and collects what it prints, and
 * each test then checks those lines and the files the window saved. Driver plays one scenario
 * chosen by its arguments: an SSL pin pad, a background colour, or the default walk through
 * instance switching, rejected input, Apply and Ok. click() reads and closes any message box a
 * click opens, so the event thread does not stay blocked.
 */
package config;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.yeseft.server.plugins.impl.XMLConfigurationReader;
import yes.yeseft.server.swingevt.ColorUtility;

/**
 * The configuration window (runs only with a display, e.g. under xvfb-run; skipped headless). The tool
 * reads MELVIRO_HOME from the environment, so the window runs in a child JVM on a temporary home.
 */
public class YESEFTConfigWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void showsSwitchesRejectsAndApplies() throws Exception {
		File home = home();
		String xml = home + "/conf/YESEFTConfiguration.xml";
		String log = run(home);

		// Instance 0 is shown first, with the receipt folder and port that home() wrote for it.
		assertTrue(log, log.contains("shown=" + home + "/receipts 4092"));
		// After the second entry is selected, the tab shows instance 1's folder and port.
		assertTrue(log, log.contains("switched=" + home + "/INSTANCE_01/receipts 4002"));
		// The non-numeric port "40x1" raises this message box, which click() prints.
		assertTrue(log, log.contains("message=Only numeric value expected"));
		// The rejected Apply left the file byte-for-byte as it was before.
		assertTrue(log, log.contains("unchanged=true"));
		// 4097 was entered while instance 1 was selected, so only instance 1's receipt port
		// changes and instance 0 keeps 4092.
		assertEquals(4097, new XMLConfigurationReader(xml).readConfig(1).getReceiptPort(0));
		assertEquals(4092, new XMLConfigurationReader(xml).readConfig(0).getReceiptPort(0));
		assertTrue(new File(home, "INSTANCE_01/properties/terminal.properties").exists());
		// Ok (country France): client URL files from url.properties, hash of the saved file
		assertTrue(read(home + "/INSTANCE_01/properties/epos-api-client.properties").contains("targetURL=https://127.0.0.1:4050/soap"));
		// SHA-1 of the saved XML as 40 upper-case hex digits, zero-padded; signum 1 keeps a digest
		// that starts with a high bit positive.
		String sha1 = String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get(xml)))));
		// home() left ConfigHash blank in the shared instance.properties, so it must now hold the
		// hash of the saved file.
		assertTrue(read(home + "/properties/instance.properties").contains("ConfigHash=" + sha1));
		assertEquals("FR", new XMLConfigurationReader(xml).readConfig(1).getCountry(null));
	}

	@Test
	public void colourChosenInTheToolIsTheColourTheTerminalShows() throws Exception {
		File home = home();
		run(home, "3366CC");
		String saved = new XMLConfigurationReader(home + "/conf/YESEFTConfiguration.xml").readConfig(0).getBackGroundColor(null);
		// getRGBColor must turn the saved value back into the red, green and blue given to
		// setBackground: 0x33, 0x66, 0xCC.
		assertArrayEquals(new int[] { 0x33, 0x66, 0xCC }, new ColorUtility().getRGBColor(saved));
	}

	@Test
	public void sslPinPadIsOfferedNoSuiteWithoutEncryptionOrAuthentication() throws Exception {
		File home = home();
		// The argument Vx810-IP picks Driver's SSL pin-pad branch.
		run(home, "Vx810-IP");
		String terminal = read(home + "/properties/terminal.properties");
		assertTrue(terminal, terminal.contains("smartCardReader.ssl.ciphersuites.supported=TLS_RSA_WITH_AES_128_CBC_SHA"));
		// (?s) lets the dot match line breaks, so the pattern scans the whole file for any such
		// marker in a suite name.
		assertFalse(terminal, terminal.matches("(?s).*(_NULL_|_anon_|_EXPORT_|_RC4_).*"));
	}

	/** A temporary home with instances 0 and 1. */
	private File home() throws Exception {
		// Skips rather than fails the calling test when there is no display, before any files are
		// made.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdirs();
		new File(home, "properties").mkdirs();
		new File(home, "INSTANCE_01/properties").mkdirs();
		write(home + "/properties/url.properties", "targetURL_Elavon=https://127.0.0.1:4050/soap\ntargetURI_Eposemvtransaction=urn:E\n");
		write(home + "/INSTANCE_01/properties/epos-api-client.properties", "targetURL=https://old\n");
		write(home + "/properties/instance.properties", "ConfigHash=\n");
		write(home + "/conf/YESEFTConfiguration.xml", "<YESEFTConfiguration><InstanceConfigurationList>"
				+ instance(0, 4091, 4092, home + "/receipts") + instance(1, 4001, 4002, home + "/INSTANCE_01/receipts")
				+ "</InstanceConfigurationList></YESEFTConfiguration>");
		return home;
	}

	/** Runs the driver on the home and gives what it printed; it must end with status 0. */
	private static String run(File home, String... args) throws Exception {
		// Uses the same java binary and class path as the test, so Driver and the tool classes
		// load in the child JVM.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Driver.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command);
		// Only the child's environment gets MELVIRO_HOME.
		builder.environment().put("MELVIRO_HOME", home.getPath());
		// Merges stderr into stdout, so one reader drains all output and errors appear in the
		// returned log.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		StringBuilder out = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		for (String line; (line = reader.readLine()) != null;) {
			out.append(line).append('\n');
		}
		// Waits only after the stream reaches its end, that is, after the child has closed its
		// output.
		int exit = process.waitFor();
		String log = out.toString();
		// The log is the failure message, so a nonzero status shows everything the child printed.
		assertEquals(log, 0, exit);
		return log;
	}

	private static void write(String file, String text) throws Exception {
		// ISO-8859-1 maps each character to one byte, so read() gives back the same text.
		Files.write(Paths.get(file), text.getBytes("ISO-8859-1"));
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), "ISO-8859-1");
	}

	private static String instance(int id, int port, int receiptPort, String receiptDir) {
		// Builds one InstanceConfiguration element; for example, instance(1, 4001, 4002, ...)
		// gives PinPadPort 4005.
		return "<InstanceConfiguration><InstanceId>" + id + "</InstanceId><Port>" + port + "</Port><ReceiptPort>" + receiptPort
				+ "</ReceiptPort><SendReceipt>true</SendReceipt><ReceiptDir>" + receiptDir + "</ReceiptDir><Timeout>30</Timeout>"
				+ "<BackGroundColor>16777215</BackGroundColor><Top>200</Top><Left>270</Left><WindowsSize>80</WindowsSize>"
				+ "<Language>en</Language><Country>GB</Country><Environment>1</Environment><PinPadPort>" + (port + 4)
				+ "</PinPadPort></InstanceConfiguration>";
	}

	/** Child JVM: drives the window as a user would and prints what it saw. */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			// The same file that home() created, found through the environment that run() set.
			String xml = System.getenv("MELVIRO_HOME") + "/conf/YESEFTConfiguration.xml";
			final YESEFTConfig[] tool = new YESEFTConfig[1];
			// Builds the window on the event thread and waits until it exists before driving it.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					tool[0] = new YESEFTConfig();
					tool[0].setreference(tool[0]);
				}
			});
			// Each argument branch ends the JVM with status 0 after Apply, skipping the default
			// walk.
			if (args.length > 0 && args[0].equals("Vx810-IP")) {
				// an IP pin pad with SSL ticked, then Apply
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						YESEFTConfig.tabbpane.objGeneral.Pinpad.setSelectedItem("Vx810-IP");
						YESEFTConfig.tabbpane.objGeneral.ssl.setSelected(true);
					}
				});
				click(tool[0].jbApply);
				System.exit(0);
			}
			// Any other argument is parsed as hex RGB; "3366CC" gives Color with red 0x33, green
			// 0x66, blue 0xCC.
			if (args.length > 0) {
				// a colour chosen in the chooser lands as the look-and-feel field's background, then Apply
				YESEFTConfig.tabbpane.objLooknFeel.t3.setBackground(new Color(Integer.parseInt(args[0], 16)));
				click(tool[0].jbApply);
				System.exit(0);
			}
			System.out.println("shown=" + receipt());
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Selecting the second entry loads instance 1 into the tabs, as the switched
					// line shows.
					tool[0].instance.jcmbInstance.setSelectedIndex(1);
				}
			});
			System.out.println("switched=" + receipt());

			// Snapshot taken before the bad Apply, to show that nothing was written.
			byte[] before = Files.readAllBytes(Paths.get(xml));
			YESEFTConfig.tabbpane.objInterfacing.jtfPort.setText("40x1");
			click(tool[0].jbApply);
			System.out.println("unchanged=" + Arrays.equals(before, Files.readAllBytes(Paths.get(xml))));

			// Restores a numeric port so this Apply passes the check and saves 4097 for instance
			// 1.
			YESEFTConfig.tabbpane.objInterfacing.jtfPort.setText("4001");
			YESEFTConfig.tabbpane.objReceipt.jtfReceiptPort.setText("4097");
			click(tool[0].jbApply);
			// The country is saved by Ok, and the test reads it back as FR.
			tool[0].common.jcmbCountry.setSelectedItem("France");
			click(tool[0].jbOk);
			// Reached only if Ok did not end the JVM; status 1 then fails run()'s check for 0.
			System.exit(1);
		}

		private static String receipt() {
			// Printed as "folder port", the form the shown= and switched= checks expect.
			return YESEFTConfig.tabbpane.objReceipt.jtfReceiptDir.getText() + " " + YESEFTConfig.tabbpane.objReceipt.jtfReceiptPort.getText();
		}

		/** Clicks on the event thread and answers every message box it opens, printing the message. */
		private static void click(final JButton button) throws Exception {
			// A one-element array lets the Runnable set the flag; the finally block sets it even
			// if doClick throws.
			final boolean[] done = { false };
			// invokeLater rather than invokeAndWait: a modal box opened by the click would hold
			// that call, and this thread has to stay free to close the box.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						button.doClick();
					} finally {
						done[0] = true;
					}
				}
			});
			// Polls every 100 ms for at most 200 rounds, about 20 seconds, then returns even if
			// the click has not finished.
			for (int i = 0; i < 200 && !done[0]; i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// Takes the dialog's first content component to be its JOptionPane, which
						// is how JOptionPane builds its dialogs.
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						System.out.println("message=" + pane.getMessage());
						window.dispose();
					}
				}
			}
		}
	}
}
