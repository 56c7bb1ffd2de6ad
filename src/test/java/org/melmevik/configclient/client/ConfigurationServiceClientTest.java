/*
 * Tests client start-up from the settings file in the working directory, from a folder typed at
 * the console, and from a file on the class path, then checks the typed getters and write-back.
 * Each test gets its own client and an empty temporary folder, and console input is faked by
 * replacing System.in. Every test shares the relative settings/application.properties file, so
 * each one first deletes or rewrites it.
 */
package org.melmevik.configclient.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melmevik.configclient.Configuration;

/**
 * Start-up from a file or the console, typed reads and write-back, run in target/test-run.
 */
public class ConfigurationServiceClientTest {

	/**
	 * Relative to the working directory; the other client test classes use the same path.
	 */
	private static final File SETTINGS_FILE = new File("settings", "application.properties");

	private final ConfigurationServiceClient client = new ConfigurationServiceClient();

	@TempDir
	Path folder;

	// Hands out one line per read, as a terminal does.
	private static void answer(String... lines) {
		// If the client prompts once more than expected, remove() on the empty queue throws
		// NoSuchElementException and the test fails.
		Queue<String> answers = new LinkedList<>(Arrays.asList(lines));
		System.setIn(new InputStream() {
			@Override
			public int read() {
				throw new UnsupportedOperationException();
			}

			@Override
			public int read(byte[] buffer, int offset, int length) {
				// Hands out one whole line, newline included, per bulk read, so a buffered line
				// reader sees exactly one answer per prompt. The single-byte read throws, so the
				// code under test must use bulk reads.
				byte[] line = (answers.remove() + "\n").getBytes(StandardCharsets.UTF_8);
				System.arraycopy(line, 0, buffer, offset, line.length);
				return line.length;
			}
		});
	}

	private static String read(File file) throws Exception {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	@Test
	public void firstStartCreatesTheFileAndAsksForMandatoryValues() throws Exception {
		// With no settings file, the client takes its first-start path.
		FileUtils.deleteQuietly(SETTINGS_FILE);
		// Both mandatory properties get the same answer, whichever is asked first; a blank answer
		// asks again.
		answer("maybe", "N", "", "com.acme", "com.acme");
		client.init();

		String created = read(SETTINGS_FILE);
		assertTrue(created.contains("pool.size=\n") && created.contains("db.password=\n"), created);
		assertEquals("com.acme", client.getString(TestConfigurations.DB_PASSWORD));
		// The file lists every property blank, so the declared defaults apply.
		assertEquals(5, client.getInt(TestConfigurations.POOL_SIZE));
		// A declared property that is not one of the tests' own also resolves to its default.
		assertEquals("localhost", client.getString(MelmevikConfigurations.APPLICATION_HOST));
	}

	@Test
	public void fileInAnotherFolderGivesTypedValues() throws Exception {
		FileUtils.deleteQuietly(SETTINGS_FILE);
		// The empty item and the leading space in the package list are dropped, as the expected
		// set shows, and the client adds org.melmevik. "extra" is not declared by anything.
		FileUtils.writeStringToFile(folder.resolve("application.properties").toFile(),
				"pool.size=7\ndb.password=pw\napplication.packages.to.load=com.acme,, org.x\nextra=1\n",
				StandardCharsets.UTF_8);
		// "Y" followed by the folder path sends the client to the file in the temporary folder,
		// since the settings file was deleted.
		answer("Y", folder.toString());
		client.init();

		assertEquals(7L, client.getLong(TestConfigurations.POOL_SIZE));
		// The same stored text "7" is read as a long and as a BigDecimal.
		assertEquals(new BigDecimal("7"), client.getBigDecimal(TestConfigurations.POOL_SIZE));
		// debug.enabled is not in the file, so its declared default "true" applies.
		assertTrue(client.getBoolean(TestConfigurations.DEBUG));
		assertArrayEquals("pw".getBytes(), client.getByteArray(TestConfigurations.DB_PASSWORD));
		// A property with no value reads as null from getInt here instead of raising an error.
		assertNull(client.getInt(MelmevikConfigurations.APPLICATION_NAME));
		assertEquals(new HashSet<>(Arrays.asList("org.melmevik", "com.acme", "org.x")),
				new HashSet<>(Arrays.asList(client.getApplicationPackagesToLoad())));
		// Local entries win over declared ones of the same name.
		for (Configuration config : client.getAllConfigurations()) {
			if (config.getPropertyName().equals("pool.size")) {
				assertEquals("7", config.getPropertyValue());
			}
		}
		// contains uses Configuration.equals, which compares names only, so it matches whatever
		// value the listed entry holds.
		assertTrue(client.getAllConfigurations().contains(TestConfigurations.DEBUG.getConfiguration()));
	}

	@Test
	public void classPathFileWinsOverTheSettingsFile() throws Exception {
		FileUtils.writeStringToFile(SETTINGS_FILE, "pool.size=7\ndb.password=pw\napplication.packages.to.load=a\n",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(folder.resolve("application.properties").toFile(),
				"pool.size=9\ndb.password=pw\napplication.packages.to.load=a\n", StandardCharsets.UTF_8);
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		// IoTools looks resources up through the context class loader, so adding the temporary
		// folder here puts its file on the class path. Its 9 must beat the settings file's 7.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { folder.toUri().toURL() }, original));
		try {
			client.init();
		} finally {
			// Restoring the loader in finally keeps later tests from seeing the temporary folder.
			Thread.currentThread().setContextClassLoader(original);
		}
		assertEquals(9, client.getInt(TestConfigurations.POOL_SIZE));
	}

	@Test
	public void writeBackKeepsWholeValuesAndBlanksSecureOnes() throws Exception {
		// In the file, the extra line reads C:\\data, which properties loading turns into C:\data.
		// Write-back has to escape it back to the same text, and it must leave the comma list as
		// one value.
		FileUtils.writeStringToFile(SETTINGS_FILE, "application.packages.to.load=com.acme,org.x\ndb.password=pw\npool.size=\nextra=C:\\\\data\n",
				StandardCharsets.UTF_8);
		client.init();
		client.updateApplicationProperties();

		String written = read(SETTINGS_FILE);
		assertTrue(written.contains("application.packages.to.load=com.acme,org.x\n"), written);
		// The secure value is written blank. Its comment line has an empty description before ",
		// Secure=true".
		assertTrue(written.contains("#, Secure=true\ndb.password=\n"), written);
		assertTrue(written.contains("#Connection pool size, Secure=false\npool.size=\n"), written);
		assertTrue(written.contains("extra=C:\\\\data\n"), written);
	}

}
