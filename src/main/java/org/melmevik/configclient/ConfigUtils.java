/*
 * Collects the Configuration of every enum constant whose type implements Configurable anywhere on
 * the Java class path, found with a Reflections scan; the result is a new HashSet, so equal
 * entries collapse into one.
 */
package org.melmevik.configclient;

import java.util.HashSet;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

public class ConfigUtils {
	public static Set<Configuration> findConfigurations() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setUrls(ClasspathHelper.forJavaClassPath());
		Set<Configuration> configProperties = new HashSet<>();
		Reflections reflections = new Reflections(cb);
		Set<Class<? extends Configurable>> modules = reflections.getSubTypesOf(Configurable.class);

		for (Class<? extends Configurable> clazz : modules) {
			// Each type found is read through its enum constants.
			Configurable[] enumConstants = clazz.getEnumConstants();
			for (Configurable configurable : enumConstants) {
				configProperties.add(configurable.getConfiguration());
			}

		}

		return configProperties;

	}
}
