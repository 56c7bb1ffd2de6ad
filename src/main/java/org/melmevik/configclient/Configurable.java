/*
 * Lets a type, usually an enum, describe its property through getConfiguration; the default
 * overloads all funnel into the five-argument form, which builds a Configuration whose value
 * starts as the given default.
 */
package org.melmevik.configclient;

public interface Configurable {

	public Configuration getConfiguration();

	public default Configuration getConfiguration(String propertyName) {
		return getConfiguration(propertyName, null, null, false);
	}

	public default Configuration getConfiguration(String propertyName, boolean secure) {
		return getConfiguration(propertyName, null, null, secure);
	}

	/**
	 * The booleans here are secure and then mandatory, and there is no default value.
	 */
	public default Configuration getConfiguration(String propertyName, boolean secure, boolean mandatory) {
		return getConfiguration(propertyName, null, null, secure, mandatory);
	}

	public default Configuration getConfiguration(String propertyName, String defaultValue) {
		return getConfiguration(propertyName, defaultValue, null, false);
	}

	public default Configuration getConfiguration(String propertyName, String defaultValue,
			String description) {
		return getConfiguration(propertyName, defaultValue, description, false);
	}

	public default Configuration getConfiguration(String propertyName, String defaultValue,
			String description, boolean secure) {
		return getConfiguration(propertyName, defaultValue, description, secure, false);
	}

	/**
	 * Arguments left out become a null default and description and false for secure and mandatory;
	 * for example getConfiguration("a.b", "5") yields value 5, neither secure nor mandatory.
	 */
	public default Configuration getConfiguration(String propertyName, String defaultValue,
			String description, boolean secure, boolean mandatory) {
		return new Configuration.Builder()
				.propertyValue(defaultValue)
				.propertyName(propertyName)
				.description(description)
				.secure(secure)
				.mandatory(mandatory).build();
	}

}
