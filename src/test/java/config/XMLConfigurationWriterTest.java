/*
 * Checks that the configuration writer and the server's reader agree on one XML file. Defaults
 * written without an instance id and values written for instance 1 are read back through
 * ConfigReaderFactory once MELVIRO_HOME points at a temporary home, and the tool's own
 * unmarshalled beans then see two instances. Two more cases follow: a truncated file must stay
 * byte-for-byte unchanged when writing it fails, and a file with no instance list, or no file at
 * all, reads back fallback values.
 */
package config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.yeseft.server.plugins.impl.ConfigReaderFactory;
import yes.yeseft.server.plugins.impl.XMLConfigurationReader;
import yes.yeseft.server.plugins.objects.Configuration;

/** What the configuration tool's writer saves is what the terminal's reader gives back, per instance. */
public class XMLConfigurationWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearHome() {
		// Cleared after each test so that later reads through the factory do not resolve a home
		// that TemporaryFolder has already deleted.
		System.clearProperty("MELVIRO_HOME");
	}

	@Test
	public void toolWritesAndServerReadsEachInstance() throws Exception {
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdirs();
		// The file sits under conf inside the home, because the factory later finds it from
		// MELVIRO_HOME alone.
		String xml = home + "/conf/YESEFTConfiguration.xml";

		Configuration defaults = new Configuration();
		defaults.setEVTHost("127.0.0.1");
		defaults.setEVTPort(4010);
		defaults.setPort(4091);
		defaults.setLanguage("en");
		// The one-argument writeConfig saves the values that the id-less readConfig() returns
		// further down, port 4091 and language en.
		new XMLConfigurationWriter(xml).writeConfig(defaults);

		Configuration one = new Configuration();
		one.setBaseDirectory(home.getPath());
		one.setPort(4001);
		one.setReceiptPort(4002);
		one.setTimeout(45);
		one.setInterfaceMethod(1);
		one.setUPTTerminal(true);
		one.setExtendPinMessage(true);
		one.setNextrecieptno(7);
		one.setVx670printerFlag(true);
		one.setEposReceiptTimeOut(25);
		one.setLanguage("fr");
		one.setCountry("FR");
		// Adds instance 1 to the same file, so the file ends up holding both entries (count 2
		// below).
		new XMLConfigurationWriter(xml).writeConfig(one, 1);

		// Set only after both writes, so only the reads depend on the home property.
		System.setProperty("MELVIRO_HOME", home.getPath());
		Configuration read = ConfigReaderFactory.getInstance().readConfig(1);
		// Each getter's argument differs from the expected value, so a check passes only on the
		// value that instance 1 stored.
		assertEquals(4001, read.getRequestPort(0));
		assertEquals(4002, read.getReceiptPort(0));
		assertEquals(45, read.getCardInactivityTimeout(0));
		assertEquals(1, read.getInterfacingMethod(0));
		assertTrue(read.isUptTerminal(false));
		assertTrue(read.getExtendPinMessage(false));
		assertEquals(7, read.getNextrecieptno(0));
		assertTrue(read.getVx670printerFlag(false));
		assertEquals(25, read.getEposReceiptTimeOut(0));
		assertEquals("fr", read.getLanguage(null));
		assertEquals("FR", read.getCountry(null));
		// shared values are saved on the default instance and reach every instance
		assertEquals("127.0.0.1", read.getEVTHost(null));
		assertEquals(4010, read.getEVTPort(0));
		assertEquals(home.getPath(), read.getBaseDirectory(null));

		// Read with no id, the file gives the default instance, whose 4091 and en come from the
		// first write.
		Configuration zero = ConfigReaderFactory.getInstance().readConfig();
		assertEquals(4091, zero.getRequestPort(0));
		assertEquals("en", zero.getLanguage(null));

		// the tool reads the same file through its own beans
		FileReader reader = new FileReader(xml);
		YESEFTConfiguration config = YESEFTConfiguration.unmarshal(reader);
		reader.close();
		// The two entries are the default instance and instance 1, and index 1 carries id 1 and
		// timeout 45.
		assertEquals(2, config.getInstanceConfigurationList().getInstanceConfigurationCount());
		assertEquals(1, config.getInstanceConfigurationList().getInstanceConfiguration(1).getInstanceId());
		assertEquals(45, config.getInstanceConfigurationList().getInstanceConfiguration(1).getTimeout());
	}

	@Test
	public void unreadableFileIsNotOverwritten() throws Exception {
		File xml = tmp.newFile("YESEFTConfiguration.xml");
		// Cut off inside an element, so the file cannot be parsed.
		String broken = "<YESEFTConfiguration><InstanceConfigurationList><InstanceConfiguration><InstanceId>1";
		FileWriter writer = new FileWriter(xml);
		writer.write(broken);
		writer.close();
		try {
			// The write may throw IllegalStateException on the unreadable file; the test accepts
			// that or no exception and checks only the bytes afterwards.
			new XMLConfigurationWriter(xml.getPath()).writeConfig(new Configuration(), 1);
		} catch (IllegalStateException expected) {
		}
		// The broken text is ASCII, so reading it back as UTF-8 compares it exactly.
		assertEquals(broken, new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8"));
	}

	@Test
	public void fileWithoutInstanceListGivesDefaults() throws Exception {
		File xml = tmp.newFile("YESEFTConfiguration.xml");
		FileWriter writer = new FileWriter(xml);
		writer.write("<YESEFTConfiguration/>");
		writer.close();
		Configuration read = new XMLConfigurationReader(xml.getPath()).readConfig(1);
		// Each expected value equals the argument passed, so these pass when the reader has
		// nothing configured to return.
		assertEquals(1, read.getEnvironment(1));
		assertEquals("en", read.getLanguage("en"));
		// A path that does not exist is read without error and gives the same fallback.
		assertEquals(1, new XMLConfigurationReader(tmp.getRoot() + "/missing.xml").readConfig().getEnvironment(1));
	}
}
