package org.melmevik.configclient.example;

import java.util.Arrays;

import org.melmevik.configclient.Configurable;
import org.melmevik.configclient.Configuration;
import org.melmevik.configclient.client.ConfigurationServiceClient;

/**
 * Runs the client as an application would: declares its properties, loads them as a container
 * would, prints the typed values and writes them back to the file.
 */
public class ConfigClientExample {

	/**
	 * Any constant added without a case of its own gets the pool-size entry through default.
	 */
	public enum ExampleConfigurations implements Configurable {

		GREETING, DB_PASSWORD, POOL_SIZE;

		@Override
		public Configuration getConfiguration() {
			switch (this) {
			case GREETING:
				return getConfiguration("example.greeting", "Hello", "Greeting printed by the example.");
			case DB_PASSWORD:
				// Declared secure and mandatory with no default value.
				return getConfiguration("example.db.password", true, true);
			default:
				return getConfiguration("example.pool.size", "5", "Connection pool size.");
			}
		}
	}

	public static void main(String[] args) throws Exception {
		ConfigurationServiceClient client = new ConfigurationServiceClient();
		client.init();
		System.out.println("greeting: " + client.getString(ExampleConfigurations.GREETING));
		System.out.println("db password: " + client.getString(ExampleConfigurations.DB_PASSWORD));
		System.out.println("pool size: " + client.getInt(ExampleConfigurations.POOL_SIZE));
		System.out.println("packages to load: " + Arrays.toString(client.getApplicationPackagesToLoad()));
		// Secure values such as DB_PASSWORD are written back blank, as the client tests show.
		client.updateApplicationProperties();
	}

}
