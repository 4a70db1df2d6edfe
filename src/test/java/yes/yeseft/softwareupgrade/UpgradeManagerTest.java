/*
 * Each test builds a small installation home in a temporary folder, with a base conf and lib, two
 * instances and a copied evtkm.properties, then points MELVIRO_HOME at it and runs an upgrade with
 * one downloader bean. makeHome runs before every test and restoreProperties after it, so the
 * system properties a test sets do not carry into the next one. patch() builds the package whose
 * result assertInstalled() checks. The CopyDownloader tests hand it over through the
 * upgrade.fromDir folder, and the server tests through the softwareDir of a PaymentServer. The
 * refusal tests check that a changed download, or a zip entry that leaves the home, keeps the old
 * files.
 */
package yes.yeseft.softwareupgrade;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.paymentserver.PaymentServer;
import yes.api.client.PaymentServerFixture;
import yes.yeseft.softwareupgrade.impl.URLDownloader;

/**
 * The upgrade as the startup classes run it: Spring wiring from beans-Linux.xml, download, unzip into a
 * temporary home. The SOAP client reads its server settings once per JVM, so the download from the payment
 * server stand-in runs the program in a child JVM.
 */
public class UpgradeManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File home;
	/**
	 * Read when the instance is created, before makeHome changes the property, so
	 * restoreProperties can put back the earlier value or clear it if there was none.
	 */
	String previousHome = System.getProperty("MELVIRO_HOME");

	@Before
	public void makeHome() throws Exception {
		home = tmp.newFolder("home");
		write("conf/YESEFTConfiguration.xml", "old");
		write("lib/app.jar", "old jar");
		write("INSTANCE_01/conf/YESEFTConfiguration.xml", "old 1");
		write("INSTANCE_01/properties/terminal.properties", "logging.level=1\n");
		write("INSTANCE_02/conf/YESEFTConfiguration.xml", "old 2");
		write("INSTANCE_02/properties/terminal.properties", "logging.level=1\n");
		write("INSTANCE_01/properties/terminal.emv.properties", "terminal.tag.9F1C.value=3232313630303031\n"
				+ "terminal.tag.9F16.value=303030303030303132333435363738\n");
		// the clients' truststore password is made from MELVIRO_HOME/properties/evtkm.properties
		new File(home, "properties").mkdirs();
		// The source path is relative, so the tests must run with the project root as working
		// directory.
		Files.copy(new File("home/properties/evtkm.properties").toPath(), new File(home, "properties/evtkm.properties").toPath());
		System.setProperty("MELVIRO_HOME", home.getPath());
	}

	@After
	public void restoreProperties() {
		if (previousHome == null)
			System.clearProperty("MELVIRO_HOME");
		else
			System.setProperty("MELVIRO_HOME", previousHome);
		// manager() and the CopyDownloader tests set these two, so clearing them stops a later
		// test from inheriting an earlier downloader or folder.
		System.clearProperty("upgrade.downloader");
		System.clearProperty("upgrade.fromDir");
	}

	private void write(String name, String text) throws Exception {
		File f = new File(home, name);
		// Creating the parent first lets nested names such as INSTANCE_01/conf/... be written into
		// an empty home.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(home, name).toPath()), StandardCharsets.UTF_8);
	}

	/** A package with directory entries, as zip tools make it; entries are name, text pairs. */
	static void zip(File zip, String... entries) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// Arguments are read as pairs, stepping by two; an odd count fails at entries[i + 1]. For
		// example, ("conf/", null, "conf/a.xml", "new") writes an empty entry and then a file
		// holding "new".
		for (int i = 0; i < entries.length; i += 2) {
			zos.putNextEntry(new ZipEntry(entries[i]));
			// A null text gives an entry with no data, which is how the directory entries like
			// "conf/" are made.
			if (entries[i + 1] != null)
				zos.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		zos.close();
	}

	static File patch(File dir) throws Exception {
		dir.mkdirs();
		File zip = new File(dir, "update.zip");
		// The script writes postinstall.done into the folder it sits in; assertInstalled expects
		// that file in the home.
		zip(zip, "conf/", null, "conf/YESEFTConfiguration.xml", "new", "lib/", null, "lib/app.jar", "new jar",
				"postInstall.sh", "echo ran > \"$(dirname \"$0\")/postinstall.done\"\n");
		return zip;
	}

	UpgradeManager manager(String downloader) {
		// Set before the context is created, because wiring happens during creation; the context
		// is closed straight after and only the UpgradeManager bean is kept.
		System.setProperty("upgrade.downloader", downloader);
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("beans-Linux.xml");
		UpgradeManager m = (UpgradeManager) context.getBean("UpgradeManager");
		context.close();
		return m;
	}

	/** Checks the home after the patch of patch() went in; the post-install script runs in the background. */
	void assertInstalled() throws Exception {
		assertEquals("new", read("conf/YESEFTConfiguration.xml"));
		assertEquals("new jar", read("lib/app.jar"));
		// The files that were replaced must keep their old contents under backup/, at the same
		// relative paths.
		assertEquals("old", read("backup/conf/YESEFTConfiguration.xml"));
		assertEquals("old jar", read("backup/lib/app.jar"));
		for (int i = 1; i <= 2; i++) {
			String instance = "INSTANCE_0" + i;
			assertEquals("new", read(instance + "/conf/YESEFTConfiguration.xml"));
			assertEquals("old " + i, read("backup/" + instance + "/conf/YESEFTConfiguration.xml"));
			// Only conf reaches the instances; the package's lib/ must not be copied into them.
			assertFalse(new File(home, instance + "/lib").exists());
		}
		File done = new File(home, "postinstall.done");
		// Polls up to 100 times at 50 ms, about 5 s, for the background script before the
		// assertion fails.
		for (int i = 0; i < 100 && !done.exists(); i++)
			Thread.sleep(50);
		assertTrue("post-install script ran", done.exists());
	}

	@Test
	public void copyDownloaderInstallsThePackageFromAFolder() throws Exception {
		File share = tmp.newFolder("share");
		patch(share);
		System.setProperty("upgrade.fromDir", share.getPath());
		UpgradeManager m = manager("CopyDownloader");
		assertTrue(m.upgrade());
		// A finished upgrade reports 100; the refused download below stops at 10.
		assertEquals(100, m.getProgressTracker().getStatus());
		assertInstalled();
	}

	/** A package without directory entries: its files go into new folders of the home and the instances. */
	@Test
	public void packageWithoutDirectoryEntriesInstallsIntoNewFolders() throws Exception {
		File share = tmp.newFolder("share");
		// With no "conf/extra/" or "lib/ext/" entries, the unzip has to create those folders
		// itself, in the home and in each instance's conf.
		zip(new File(share, "update.zip"), "conf/extra/new.xml", "extra", "lib/ext/more.jar", "more");
		System.setProperty("upgrade.fromDir", share.getPath());
		UpgradeManager m = manager("CopyDownloader");
		assertTrue(m.upgrade());
		assertEquals("more", read("lib/ext/more.jar"));
		assertEquals("extra", read("INSTANCE_01/conf/extra/new.xml"));
		assertEquals("extra", read("INSTANCE_02/conf/extra/new.xml"));
	}

	/** The payment server stand-in serving patch() as the given software version ("" = to every terminal). */
	PaymentServer server(Properties settings, String softwareVersion) throws Exception {
		// Port 0 lets the system pick a free port, which server.getPort() then reports for the
		// client settings.
		settings.setProperty("port", "0");
		settings.setProperty("home", home.getPath());
		// softwareDir is the parent of update.zip, that is, the new "software" folder.
		settings.setProperty("softwareDir", patch(tmp.newFolder("software")).getParent());
		settings.setProperty("softwareVersion", softwareVersion);
		PaymentServer server = PaymentServer.start(settings);
		write("properties/eftdataset-api-client.properties", "targetURL=https://127.0.0.1:" + server.getPort()
				+ "/eftdataset\nstandbyURL=https://127.0.0.1:" + server.getPort() + "/eftdataset\ntargetURI=urn:EFTDataset\n");
		return server;
	}

	/** UpgradeUtilStartup with the downloader's bean, in a child JVM. */
	void upgradeUtilStartup(String downloader) throws Exception {
		// The child JVM does not see this JVM's system properties, so MELVIRO_HOME, conf.dir and
		// the downloader are passed as -D options, with the same class path; its output goes to
		// upgrade.out under the temporary root.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DMELVIRO_HOME=" + home,
				"-Dconf.dir=" + home + "/properties", "-Dupgrade.downloader=" + downloader, "-cp",
				System.getProperty("java.class.path"), UpgradeUtilStartup.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "upgrade.out")).start();
		// waitFor returns false if the child has not ended within 60 s, which fails the test; the
		// outcome is then judged only by files in the home.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
	}

	@Test
	public void urlDownloaderInstallsThePackageTheServerNames() throws Exception {
		PaymentServer server = server(new Properties(), "");
		try {
			upgradeUtilStartup("URLDownloader");
		} finally {
			server.stop();
		}
		// The log is also the failure message, so a failing run prints what the upgrade logged.
		assertTrue(read("logs/upgrade.log"), read("logs/upgrade.log").contains("/files/update.zip"));
		assertInstalled();
	}

	@Test
	public void dkDownloaderInstallsThePackageOnlyWhenANewerVersionIsDue() throws Exception {
		Properties settings = new Properties();
		// First the server offers the version already running, so nothing may be downloaded or
		// installed.
		PaymentServer server = server(settings, yes.yeseft.Version.getVersion());
		try {
			upgradeUtilStartup("DkDownloader");
			assertFalse(new File(home, "update.zip").exists());
			assertEquals("old", read("conf/YESEFTConfiguration.xml"));
			// The running server holds this same Properties object, so it is changed in place;
			// parseInt requires the version to be a plain integer, and one higher makes the
			// package due.
			settings.setProperty("softwareVersion", String.valueOf(Integer.parseInt(yes.yeseft.Version.getVersion()) + 1));
			upgradeUtilStartup("DkDownloader");
		} finally {
			server.stop();
		}
		assertInstalled();
	}

	@Test
	public void packageWhoseMd5DoesNotMatchIsRefused() throws Exception {
		PaymentServerFixture.start();
		System.setProperty("MELVIRO_HOME", home.getPath());
		// the fixture's folder holds update.zip and readme.txt
		UpgradeManager m = manager("URLDownloader");
		URLDownloader corrupting = new URLDownloader() {
			// the transfer changes one byte of each file; the size stays right
			public String downloadFile(yes.api.eftdataset.objects.File file) throws InterruptedException {
				String name = super.downloadFile(file);
				try {
					byte[] b = Files.readAllBytes(new File(name).toPath());
					// Flips the lowest bit of the first byte, for example 0x50 becomes 0x51; an
					// empty file would fail here and surface as a RuntimeException.
					b[0] ^= 1;
					Files.write(new File(name).toPath(), b);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return name;
			}
		};
		// The replacement gets the manager's progress tracker, so the status read below reflects
		// its steps.
		corrupting.setDownloadDir(home.getPath());
		corrupting.setProgressTracker(m.getProgressTracker());
		m.setDownloader(corrupting);
		assertFalse(m.upgrade());
		assertEquals(10, m.getProgressTracker().getStatus());
		assertEquals("old", read("conf/YESEFTConfiguration.xml"));
		// With no backup folder, the refusal happened before installation began.
		assertFalse(new File(home, "backup").exists());
	}

	@Test
	public void entryOutsideTheHomeStopsTheUpgrade() throws Exception {
		File share = tmp.newFolder("share");
		// "../outside.txt" resolves next to the home; the upgrade must fail, and the valid entry
		// after it must not be applied either.
		zip(new File(share, "update.zip"), "../outside.txt", "x", "conf/YESEFTConfiguration.xml", "new");
		System.setProperty("upgrade.fromDir", share.getPath());
		UpgradeManager m = manager("CopyDownloader");
		assertFalse(m.upgrade());
		assertFalse(new File(home.getParentFile(), "outside.txt").exists());
		assertEquals("old", read("conf/YESEFTConfiguration.xml"));
	}
}
