/*
 * Contract for a store of configurations: it returns one entry or the whole set, and adds, updates
 * or deletes them.
 */
package org.melmevik.configclient;

public interface ApplicationPropertiesPersister {

	public Configuration getPropertyValue(String propertyName);

	public ApplicationProperties getApplicationProperties();

	public void addOrUpdateConfiguration(Configuration configuration);

	public void addOrUpdateApplicationProperties(ApplicationProperties applicationProperties);

	public void deleteConfiguration(String propertyName);

}
