/*
 * Tests the client with this test object registered as its persister. Values in the persister's
 * store override the settings file, a blank mandatory value raises an error, a second registration
 * is refused, and write-back goes to the store while the file is left byte for byte as it was.
 * Only the three methods the client is expected to use are implemented. The other two throw, so
 * any call to them fails the test.
 */
package org.melmevik.configclient.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.melmevik.configclient.ApplicationProperties;
import org.melmevik.configclient.ApplicationPropertiesPersister;
import org.melmevik.configclient.Configuration;

/**
 * A caller's own store registered with the client, in a JVM of its own.
 */
public class ApplicationPropertiesPersisterTest implements ApplicationPropertiesPersister {

	/**
	 * addOrUpdateApplicationProperties replaces this whole object, so the assertions after
	 * write-back read what the client handed over.
	 */
	private ApplicationProperties stored = new ApplicationProperties();

	@Override
	public Configuration getPropertyValue(String propertyName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ApplicationProperties getApplicationProperties() {
		return stored;
	}

	@Override
	public void addOrUpdateConfiguration(Configuration configuration) {
		stored.addOrReplaceConfiguration(configuration);
	}

	@Override
	public void addOrUpdateApplicationProperties(ApplicationProperties applicationProperties) {
		stored = applicationProperties;
	}

	@Override
	public void deleteConfiguration(String propertyName) {
		throw new UnsupportedOperationException();
	}

	@Test
	public void persisterEntriesWinAndItTakesTheStore() throws Exception {
		File file = new File("settings", "application.properties");
		FileUtils.writeStringToFile(file, "pool.size=7\napplication.packages.to.load=a\n", StandardCharsets.UTF_8);
		// Any read from the console throws, so the test fails if the client falls back to
		// prompting.
		System.setIn(new InputStream() {
			@Override
			public int read() {
				throw new IllegalStateException("asked on the console");
			}
		});
		// The value 11 differs from the file's 7 and the declared default 5, so the getInt result
		// shows which source won.
		stored.addOrReplaceConfiguration("pool.size", "11");
		ConfigurationServiceClient client = new ConfigurationServiceClient();
		client.registerApplicationPropertiesPersiter(this);

		assertEquals(11, client.getInt(TestConfigurations.POOL_SIZE));
		// db.password is declared mandatory and is found in neither the file nor the store, so
		// reading it must raise an error that names it.
		RuntimeException blank = assertThrows(RuntimeException.class,
				() -> client.getString(TestConfigurations.DB_PASSWORD));
		assertTrue(blank.getMessage().contains("db.password is mandatory"));
		assertThrows(RuntimeException.class, () -> client.registerApplicationPropertiesPersiter(this));

		client.updateApplicationProperties();
		assertEquals("a", stored.getString("application.packages.to.load"));
		// The file text must match what was written exactly: write-back went to the persister, not
		// to the file.
		assertEquals("pool.size=7\napplication.packages.to.load=a\n", FileUtils.readFileToString(file, StandardCharsets.UTF_8));
	}

}
