/*
 * Checks three behaviours of the property containers: a full round trip of ApplicationProperties
 * through an XML string, replacing or merging entries that share a name, and that Configurations
 * iterates in name order. A no-op Configurable gives the tests access to its entry-building
 * overloads.
 */
package org.melmevik.configclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ConfigurationJaxbUtilTest {

	/**
	 * The lambda fills the single abstract getConfiguration(), which is never called here; only
	 * the overloads that take arguments are used.
	 */
	private final Configurable declared = () -> null;

	@Test
	public void applicationPropertiesGoThroughXmlWhole() throws Exception {
		ApplicationProperties properties = new ApplicationProperties();
		// This is the same form that TestConfigurations uses to declare db.password. The loop
		// below expects both flags to come back true.
		properties.addOrReplaceConfiguration(declared.getConfiguration("db.password", true, true));
		properties.addOrReplaceConfiguration(declared.getConfiguration("pool.size", "5", "Pool size"));

		String xml = ConfigurationJaxbUtil.marshal(properties, ApplicationProperties.class);
		// Reads back the XML just written, so every field must survive the marshalling.
		ApplicationProperties read = ConfigurationJaxbUtil.unMarshal(xml, ApplicationProperties.class);

		assertEquals(2, read.getConfigurations().size());
		assertEquals("5", read.getString("pool.size"));
		// The only other entry is db.password, so the else branch checks its flags.
		for (Configuration config : read.getConfigurations()) {
			if (config.getPropertyName().equals("pool.size")) {
				assertEquals("Pool size", config.getDescription());
			} else {
				assertTrue(config.isSecure() && config.isMandatory());
			}
		}
	}

	@Test
	public void entriesAreReplacedOrMergedByName() {
		ApplicationProperties properties = new ApplicationProperties();
		properties.addOrReplaceConfiguration("pool.size", "7");
		// Same name as the line above, so the entry is replaced instead of added, and the count
		// stays 1.
		properties.addOrReplaceConfiguration("pool.size", "8");
		assertEquals(1, properties.getConfigurations().size());

		// Merging into an existing name keeps the stored value "8". The declared default "5" is
		// ignored, but the description and both flags are taken from it.
		properties.updateMetadataOrAddAsNewConfiguration(declared.getConfiguration("pool.size", "5", "Pool size", true, true));
		Configuration merged = properties.getKeys().next();
		assertEquals("8", merged.getPropertyValue());
		assertEquals("Pool size", merged.getDescription());
		assertTrue(merged.isSecure() && merged.isMandatory());
	}

	@Test
	public void configurationsReturnAddedValuesInNameOrder() {
		Configurations configurations = new Configurations();
		configurations.addConfiguration("b.name", "2");
		configurations.addConfiguration("a.name", "1");
		assertEquals("2", configurations.getString("b.name"));
		List<String> names = new ArrayList<>();
		configurations.getKeys().forEachRemaining(config -> names.add(config.getPropertyName()));
		// The names were added as b then a but come out a then b, which is the name order of
		// Configuration.compareTo.
		assertEquals("[a.name, b.name]", names.toString());
	}

}
