/*
 * Declares the client's own four properties, each built once in its constructor into a
 * Configuration, so the class-path scan in ConfigUtils picks them up like any other Configurable
 * enum. A blank service URL, which is the default, keeps the client reading values locally.
 */
package org.melmevik.configclient.client;

import org.melmevik.configclient.Configurable;
import org.melmevik.configclient.Configuration;

public enum MelmevikConfigurations implements Configurable {

	APPLICATION_CONFIG_SERVICE_API_URL("application.configuration.service.api.url",
			"", "Please provide the config service api url if any."),
	APPLICATION_NAME("application.name",
			"", "Please provide the application name."),
	APPLICATION_HOST(
			"application.host", "localhost",
			"Please provide the server name or ipaddress the application is deployed."),
	//Add packages to load
	APPLICATION_PACKAGES_TO_LOAD("application.packages.to.load", true);

	private final Configuration configuration;

	private MelmevikConfigurations(String propertyName, String defaultValue, boolean secure) {
		this(propertyName, defaultValue, null, secure, false);
	}

	private MelmevikConfigurations(String propertyName, String defaultValue, String desc) {
		this(propertyName, defaultValue, desc, false, false);
	}

	private MelmevikConfigurations(String propertyName) {
		this(propertyName, null, null, false, false);
	}
	
	private MelmevikConfigurations(String propertyName,boolean secure, boolean mandatory) {
		this(propertyName,null,null, secure, mandatory);
	}
	
	/**
	 * APPLICATION_PACKAGES_TO_LOAD resolves to this constructor, so it is mandatory, not secure,
	 * and has no default.
	 */
	private MelmevikConfigurations(String propertyName, boolean mandatory) {
		this(propertyName,null,null, false, mandatory);
	}
	private MelmevikConfigurations(String propertyName,String defaultValue) {
		this(propertyName,defaultValue,null, false, false);
	}
	private MelmevikConfigurations(String propertyName, String defaultValue, String description, boolean secure, boolean mandatory) {
		configuration = new Configuration.Builder()
				.propertyName(propertyName)
				.propertyValue(defaultValue)
				.description(description)
				.secure(secure)
				.mandatory(mandatory).build();
	}

	@Override
	public Configuration getConfiguration() {
		// The same object is returned each time, and the client may hold it in its property set,
		// where values read from the console are set on it.
		return this.configuration;
	}

}
