/*
 * Keeps the live set of configurations that a client reads and updates, finding entries by
 * property name with a linear scan, and maps the set to and from XML through JAXB field access.
 * The set is copy-on-write, so a loop sees a snapshot and writes from another thread, such as a
 * refresh timer, do not break it.
 */
package org.melmevik.configclient;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ApplicationProperties")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationProperties", propOrder = { "configurations" })
public class ApplicationProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElementWrapper(name = "configurations")
	@XmlElement(name = "configuration")
	private final Set<Configuration> configurations = new CopyOnWriteArraySet<Configuration>();

	public void addOrReplaceConfiguration(String propertyName, String propertyValue) {
		addOrReplaceConfiguration(new Configuration.Builder()
				.propertyName(propertyName).propertyValue(propertyValue)
				.build());
	}

	public void addOrReplaceConfiguration(Configuration config) {
		// Removing first lets the new object take the place of an equal one, because add alone
		// keeps an existing equal element.
		configurations.remove(config);
		configurations.add(config);
	}

	// Returns the value of the first entry with that name, or null when none matches.
	public String getString(String propertyName) {
		for (Configuration config : configurations) {
			if (config.getPropertyName().equals(propertyName)) {
				return config.getPropertyValueAsString();
			}
		}
		return null;
	}

	public boolean containsKey(String propertyName) {
		for (Configuration config : configurations) {
			if (config.getPropertyName().equals(propertyName)) {
				return true;
			}
		}
		return false;
	}

	// A known name keeps its current value and takes only the secure, mandatory and description
	// settings of the argument; an unknown name adds the argument object itself.
	public void updateMetadataOrAddAsNewConfiguration(Configuration configuration) {
		for (Configuration config : configurations) {
			if (config.getPropertyName().equals(configuration.getPropertyName())) {
				config.setSecure(configuration.isSecure());
				config.setMandatory(configuration.isMandatory());
				config.setDescription(configuration.getDescription());
				return;
			}
		}

		addOrReplaceConfiguration(configuration);
	}

	public Iterator<Configuration> getKeys() {
		return configurations.iterator();
	}

	// Returns the set itself, not a copy, so changes made by callers reach this object.
	public Set<Configuration> getConfigurations() {
		return configurations;
	}
}
