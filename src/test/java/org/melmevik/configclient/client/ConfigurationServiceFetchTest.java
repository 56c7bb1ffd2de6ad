/*
 * Runs a small HTTP service on the loopback address and points the client at it with a settings
 * file that holds only the service URL, so every declared property starts blank. The test checks
 * that blank values are fetched from the service, that a name it does not hold raises an error,
 * and that write-back keeps the fetched plain value but leaves the secure one blank.
 */
package org.melmevik.configclient.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Blank values asked of a configuration service on 127.0.0.1, in a JVM of its own.
 */
public class ConfigurationServiceFetchTest {

	@Test
	public void blankValuesAreFetchedAndSecureOnesNotWrittenBack() throws Exception {
		Map<String, String> held = new HashMap<>();
		held.put("pool.size", "12");
		held.put("db.password", "pw");
		// Port 0 lets the operating system pick a free port, which is read back to build the URL
		// written to the file.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/config", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// The handler expects the query to start with property= and to have a later '&'
			// parameter, so "property=pool.size&x" yields pool.size.
			String value = held.get(query.substring("property=".length(), query.indexOf('&')));
			// A length of -1 sends no body with the 404. For 200, the value's character count
			// equals its byte count because both values are ASCII.
			exchange.sendResponseHeaders(value == null ? 404 : 200, value == null ? -1 : value.length());
			exchange.getResponseBody().write(value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		try {
			File file = new File("settings", "application.properties");
			FileUtils.writeStringToFile(file, "application.configuration.service.api.url=http://127.0.0.1:"
					+ server.getAddress().getPort() + "/config\n", StandardCharsets.UTF_8);
			ConfigurationServiceClient client = new ConfigurationServiceClient();
			client.init();

			assertEquals(12, client.getInt(TestConfigurations.POOL_SIZE));
			RuntimeException missing = assertThrows(RuntimeException.class,
					() -> client.getString(MelmevikConfigurations.APPLICATION_NAME));
			// application.name is not held, so the service answers 404 and reading the property
			// raises an error that names it.
			assertTrue(missing.getMessage().startsWith("Please check if property:application.name"));
			assertEquals("pw", client.getString(TestConfigurations.DB_PASSWORD));

			client.updateApplicationProperties();
			String written = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
			// The fetched 12 is written to the file, while the secure db.password stays blank even
			// though it was fetched as "pw".
			assertTrue(written.contains("pool.size=12\n") && written.contains("db.password=\n"), written);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

}
