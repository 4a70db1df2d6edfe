package yes.yeseft.softwareupgrade;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The upgrade as the startup classes run it: Spring wiring from beans-Linux.xml, download, unzip into a temporary home. */
public class UpgradeManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File home;

	@Before
	public void makeHome() throws Exception {
		home = tmp.newFolder("home");
		write("conf/YESEFTConfiguration.xml", "old");
		write("lib/app.jar", "old jar");
		write("INSTANCE_01/conf/YESEFTConfiguration.xml", "old 1");
		write("INSTANCE_01/properties/terminal.properties", "logging.level=1\n");
		write("INSTANCE_02/conf/YESEFTConfiguration.xml", "old 2");
		write("INSTANCE_02/properties/terminal.properties", "logging.level=1\n");
		System.setProperty("MELVIRO_HOME", home.getPath());
	}

	@After
	public void clearProperties() {
		System.clearProperty("MELVIRO_HOME");
		System.clearProperty("upgrade.downloader");
		System.clearProperty("upgrade.fromDir");
	}

	private void write(String name, String text) throws Exception {
		File f = new File(home, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(home, name).toPath()), StandardCharsets.UTF_8);
	}

	/** A package with directory entries, as zip tools make it; entries are name, text pairs. */
	static void zip(File zip, String... entries) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < entries.length; i += 2) {
			zos.putNextEntry(new ZipEntry(entries[i]));
			if (entries[i + 1] != null)
				zos.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		zos.close();
	}

	static File patch(File dir) throws Exception {
		dir.mkdirs();
		File zip = new File(dir, "update.zip");
		zip(zip, "conf/", null, "conf/YESEFTConfiguration.xml", "new", "lib/", null, "lib/app.jar", "new jar",
				"postInstall.sh", "echo ran > \"$(dirname \"$0\")/postinstall.done\"\n");
		return zip;
	}

	UpgradeManager manager(String downloader) {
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
		assertEquals("old", read("backup/conf/YESEFTConfiguration.xml"));
		assertEquals("old jar", read("backup/lib/app.jar"));
		for (int i = 1; i <= 2; i++) {
			String instance = "INSTANCE_0" + i;
			assertEquals("new", read(instance + "/conf/YESEFTConfiguration.xml"));
			assertEquals("old " + i, read("backup/" + instance + "/conf/YESEFTConfiguration.xml"));
			assertFalse(new File(home, instance + "/lib").exists());
		}
		File done = new File(home, "postinstall.done");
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
		assertEquals(100, m.getProgressTracker().getStatus());
		assertInstalled();
	}

	@Test
	public void entryOutsideTheHomeStopsTheUpgrade() throws Exception {
		File share = tmp.newFolder("share");
		zip(new File(share, "update.zip"), "../outside.txt", "x", "conf/YESEFTConfiguration.xml", "new");
		System.setProperty("upgrade.fromDir", share.getPath());
		UpgradeManager m = manager("CopyDownloader");
		assertFalse(m.upgrade());
		assertFalse(new File(home.getParentFile(), "outside.txt").exists());
		assertEquals("old", read("conf/YESEFTConfiguration.xml"));
	}
}
