/*
 * Holds one named property as a serializable JAXB bean whose private fields are read and written
 * directly by field access. Equality, hashing and natural order depend only on the name, so sets
 * and sorted collections of entries drop duplicates and sort by name, whatever their values or
 * flags. Entries are made with the nested Builder; after that, only the value, description and
 * flags have setters.
 */
package org.melmevik.configclient;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

/**
 * JAXB-mapped property entry: name, value, description and the secure and mandatory flags.
 * Equality, hash code and natural order go by property name alone.
 */
@XmlRootElement(name = "Configuration")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Configuration", propOrder = { "propertyName", "propertyValue", "description", "secure",
		"mandatory" })
public class Configuration implements Serializable, Comparable<Configuration> {

	// A fixed id keeps serialized entries readable after recompiling, as long as the fields still
	// match.
	private static final long serialVersionUID = 1L;

	// There is no setter, so only the Builder and JAXB assign the name, which keeps equals and
	// hashCode stable once an entry sits in a set.
	private String propertyName;
	private String propertyValue;
	private String description;
	private boolean secure;
	private boolean mandatory;

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	// Never null: an unset value reads as an empty string.
	public String getPropertyValueAsString() {
		return StringUtils.defaultString(propertyValue);
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	@Override
	public int compareTo(Configuration other) {
		// Both names must be set. The order is String's lexicographic order, so "a.name" comes
		// before "b.name".
		return propertyName.compareTo(other.propertyName);
	}

	@Override
	public boolean equals(Object obj) {
		// Two entries named "pool.size" with values "7" and "8" are equal. Objects.equals also
		// lets two unnamed entries match.
		return obj instanceof Configuration && Objects.equals(propertyName, ((Configuration) obj).propertyName);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal entries land in the same
		// hash bucket.
		return Objects.hashCode(propertyName);
	}

	public static class Builder {

		/**
		 * Every builder call changes this one instance.
		 */
		private final Configuration configuration = new Configuration();

		public Builder propertyName(String propertyName) {
			configuration.propertyName = propertyName;
			return this;
		}

		public Builder propertyValue(String propertyValue) {
			configuration.propertyValue = propertyValue;
			return this;
		}

		// The default is stored as the value, the one returned until another is loaded.
		public Builder defaultValue(String defaultValue) {
			return propertyValue(defaultValue);
		}

		public Builder description(String description) {
			configuration.description = description;
			return this;
		}

		public Builder secure(boolean secure) {
			configuration.secure = secure;
			return this;
		}

		public Builder mandatory(boolean mandatory) {
			configuration.mandatory = mandatory;
			return this;
		}

		/**
		 * Returns the same object the builder filled, not a copy, so builder calls made after
		 * build still change the returned entry.
		 */
		public Configuration build() {
			return configuration;
		}
	}
}
