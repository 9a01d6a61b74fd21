/*
 * Checks the resource text the CLI provider writes, and that a device.properties file reachable
 * through the context class loader renames lsvol's column headings. The first test collects both
 * writers' output in memory. The second puts the file under com/ibm/storage/common/cli/meta in a
 * temporary folder, adds that folder to the context class loader for the length of two command
 * runs, then restores the old loader.
 */
package com.ibm.storage.common.meta.client;

import static org.junit.Assert.assertTrue;

import com.ibm.storage.common.cli.CLIEnvironment;
import com.ibm.storage.common.cli.CLIProviderClient;
import com.ibm.storage.common.cli.CliRunner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The localizable strings are written, and an application resources file beside the metadata is
 * read back.
 */
public class ResourcesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheApplicationAndErrorResources() throws Exception {
		CLIEnvironment env = new CLIEnvironment("com.ibm.storage.common.cli.", "com.ibm.storage.common.cli.help.", "device", "cli");
		StringWriter app = new StringWriter();
		StringWriter errors = new StringWriter();
		new CLIProviderClient(env).getProvider().writeResources(new BufferedWriter(app), new BufferedWriter(errors));
		String written = app.toString();
		assertTrue(written.startsWith("Volume.Name=Name\nVolume.Kind=Kind\nVolume.Capacity=Capacity\n"));
		assertTrue(written.contains("\nVolume.Type.array.RAID10=RAID 10\n"));
		// The last entries are the unit keys, each mapping to itself.
		assertTrue(written.endsWith("\nGB=GB\n%=%\n"));
		// The error resources carry the Volume.Type keys without the .array part seen in the
		// application resources.
		assertTrue(errors.toString().contains("\nVolume.Type.RAID10=RAID 10\n"));
	}

	@Test
	public void anApplicationResourcesFileRenamesDisplayNamesAndUnits() throws Exception {
		File dir = tmp.newFolder();
		File meta = new File(dir, "com/ibm/storage/common/cli/meta");
		meta.mkdirs();
		Files.write(new File(meta, "device.properties").toPath(), "Volume.Capacity=Size\nGB=Gigabytes\n".getBytes());
		// An empty temporary file serves as the store, so the listing holds only v1.
		File store = tmp.newFile();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The new loader has the old one as parent, so every class and resource the old loader
		// reached still loads.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader));
		try {
			CliRunner.command(store, "mkvol", "-cap", "10", "v1");
			// Volume.Capacity=Size and GB=Gigabytes from the file turn the capacity heading into
			// Size (Gigabytes).
			assertTrue(CliRunner.command(store, "lsvol").out.startsWith("Name  Kind         Size (Gigabytes)  RAID type"));
		} finally {
			// Restoring in finally keeps the extra loader out of later tests even when the assert
			// fails.
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
