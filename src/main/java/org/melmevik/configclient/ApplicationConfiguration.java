/*
 * Holds one property's fixed name, default value, help text and secure flag, each final and set
 * once.
 */
package org.melmevik.configclient;

import org.apache.commons.lang3.Validate;

public class ApplicationConfiguration {

	private final String propertyName;
	private final String defaultValue;
	private final String description;
	private final boolean secure;

	public ApplicationConfiguration(String propertyName, String defaultValue,
			String description, boolean secure) {
		super();
		// A null name throws NullPointerException and an empty or whitespace name throws
		// IllegalArgumentException; the other values may be null.
		Validate.notBlank(propertyName, "Property name must not be null");
		this.propertyName = propertyName;
		this.defaultValue = defaultValue;
		this.description = description;
		this.secure = secure;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public boolean isSecure() {
		return secure;
	}

}
