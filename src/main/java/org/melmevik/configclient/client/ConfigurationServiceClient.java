/*
 * Loads application configuration at start-up and serves typed values afterwards. init finds
 * application.properties on the class path, in settings/, at a path asked on the console, or
 * writes a new one. When the file sets no config-service URL it loads every key plus the defaults
 * and flags of each Configurable enum; when it does, it keeps only that URL and fetches other
 * values over HTTP on first use. A registered persister then overrides values, and without one the
 * user is prompted for blank mandatory ones. The property set, persister and file location are
 * static and shared by every instance and the refresh timer.
 */
package org.melmevik.configclient.client;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;
import javax.inject.Singleton;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.melmevik.configclient.ApplicationProperties;
import org.melmevik.configclient.ApplicationPropertiesPersister;
import org.melmevik.configclient.ConfigUtils;
import org.melmevik.configclient.Configurable;
import org.melmevik.configclient.Configuration;
import org.melmevik.configclient.utils.IoTools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ConfigurationServiceClient {

	private final static Logger LOG = LoggerFactory.getLogger(ConfigurationServiceClient.class);

	private static final String APPLICATION_PROPERTIES_FILE = "application.properties";

	private final static ApplicationProperties applicationProperties = new ApplicationProperties();

	/**
	 * Set at most once; when present it supplies values in place of console input and serves
	 * refreshes when no service URL is set.
	 */
	private static ApplicationPropertiesPersister applicationPropertiesPersister;

	private static URL propertiesFileUrl;

	/**
	 * One reader per start-up, so lines it has buffered reach the next prompt.
	 */
	private BufferedReader in;

	/**
	 * A second registration throws; the first one reruns init, so the persister's values replace
	 * what an earlier start-up without it loaded.
	 */
	public void registerApplicationPropertiesPersiter(ApplicationPropertiesPersister persister) {
		if (applicationPropertiesPersister != null) {
			throw new RuntimeException(
					"Could not register ApplicationPropertiesPersiter. Duplicate registration call. Existing class: "
							+ applicationPropertiesPersister.getClass().getName());
		}
		applicationPropertiesPersister = persister;
		init();
	}

	@PostConstruct
	public void init() {
		try {
			LOG.info("Loading configurations...");
			in = new BufferedReader(new InputStreamReader(System.in));
			// When the class-path lookup returns null, the file is looked for in settings/ or
			// asked for on the console.
			propertiesFileUrl = IoTools.getResourceUrl(APPLICATION_PROPERTIES_FILE);
			if (propertiesFileUrl == null) {
				propertiesFileUrl = getOrCreateApplicationPropertiesFile();
			}
			// Values are read whole: a comma does not split them.
			PropertiesConfiguration propertyConfigs = new PropertiesConfiguration();
			propertyConfigs.setDelimiterParsingDisabled(true);
			propertyConfigs.load(propertiesFileUrl);
			// The config-service URL decides the mode: blank means values come from this file,
			// otherwise they come from the service.
			String configApiUrl = propertyConfigs
					.getString(MelmevikConfigurations.APPLICATION_CONFIG_SERVICE_API_URL.getConfiguration()
							.getPropertyName());

			if (StringUtils.isBlank(configApiUrl)) {
				LOG.info("Reading configurations from :'{}'.", propertiesFileUrl.getPath());
				propertyConfigs.getKeys()
						.forEachRemaining(key -> applicationProperties.addOrReplaceConfiguration(key,
								propertyConfigs.getString(key)));

				// Each discovered enum entry either lends its description, secure and mandatory
				// flags to a file key of the same name, which keeps its value, or is added with
				// its own default; for example an absent application.host is added as localhost.
				ConfigUtils.findConfigurations().forEach(
						configuration -> applicationProperties.updateMetadataOrAddAsNewConfiguration(configuration));

			} else {
				// Only the URL is stored; other values are fetched on first read in getValue.
				applicationProperties.addOrReplaceConfiguration(
						MelmevikConfigurations.APPLICATION_CONFIG_SERVICE_API_URL.getConfiguration().getPropertyName(),
						configApiUrl);
			}
			if (applicationPropertiesPersister != null) {
				// Each persisted entry goes in through addOrReplaceConfiguration, so it takes the
				// place of an equal loaded entry.
				applicationPropertiesPersister.getApplicationProperties().getConfigurations().stream()
						.forEach(configuration -> {
							applicationProperties.addOrReplaceConfiguration(configuration);
						});
			} else {
				readConfigurationValuesFromConsole();
			}
			// Values that came only from the file or the console are never refreshed.
			if (StringUtils.isNotBlank(configApiUrl) || applicationPropertiesPersister != null) {
				scheduleConfigRefreshTimer();
			}
			LOG.info("Loading configurations completed.");
		} catch (Exception e) {
			LOG.info("Exception occured while loading the application properties.");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prompts only for entries that are mandatory and still blank, repeating until a non-blank
	 * line is read; optional blank entries stay blank with no prompt. The value is set on the
	 * entry object held in the set.
	 */
	private void readConfigurationValuesFromConsole() {
		LOG.info("Reading configuration property values.");
		applicationProperties.getKeys().forEachRemaining(configuration -> {
			try {
				String defaultValue = configuration.getPropertyValueAsString();
				String value = defaultValue;
				while (StringUtils.isBlank(value) && configuration.isMandatory()) {
					System.out.printf("Please provide the value for:%s [%s]\n",
							configuration.getPropertyName(), configuration.isMandatory() ? "mandatory" : "optional");
					System.out.println(StringUtils.defaultString(configuration.getDescription()) + (configuration
							.getPropertyValue() != null ? " Default:" + defaultValue : ""));
					value = readInput(configuration);
				}
				if (StringUtils.isNotBlank(value)) {
					configuration.setPropertyValue(value);
				}

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private String readInput(Configuration configuration) throws IOException {
		Console console = System.console();
		String value;
		// Secure entries are read without echo only when a console exists; under an IDE or with
		// piped input they are read as a visible line from the shared reader.
		if (configuration.isSecure() && console != null) {
			value = new String(console.readPassword());
		} else {
			value = in.readLine();
		}
		return value;
	}

	/**
	 * Tries settings/application.properties under the working directory first, then asks on the
	 * console; the answer must be exactly Y or N, case included.
	 */
	private URL getOrCreateApplicationPropertiesFile() throws Exception {
		File propFile = new File("settings", APPLICATION_PROPERTIES_FILE);
		if (propFile.exists()) {
			return propFile.toURI().toURL();
		}
		System.out.println("Is the file exists in some different location?[Y/N]");
		String isFileExists = in.readLine();
		while (!"Y".equals(isFileExists) && !"N".equals(isFileExists)) {
			System.out.println("Valid values are Y or N. Is the file exists in some different location?[Y/N]");
			isFileExists = in.readLine();
		}
		if ("Y".equals(isFileExists)) {
			System.out.println(
					"Please provide the complete path of the application.properties or the directory path containing the application.properties file.\n");
			String path = in.readLine();
			propFile = new File(path);
			// A directory is accepted only if it already contains the file; otherwise the loop
			// asks until the path of an existing file is given.
			if (propFile.isDirectory() && new File(propFile, APPLICATION_PROPERTIES_FILE).exists()) {
				propFile = new File(propFile, APPLICATION_PROPERTIES_FILE);
			} else {
				while (!propFile.isFile()) {
					System.err.printf(
							"The provided path '%s' does not exists, Please provide the absolute path of the application.properties file.\n",
							path);
					path = in.readLine();
					propFile = new File(path);
				}
			}

		} else {
			// On N a new file is written at settings/application.properties with one empty name=
			// line per discovered entry, so init loads blank values and, without a persister,
			// prompts for the mandatory ones.
			LOG.info("Creating New 'application.properties' file.");
			StringBuilder configs = new StringBuilder();

			ConfigUtils.findConfigurations().stream().forEach(configuration -> {
				configs.append(configuration.getPropertyName() + "=\n");

			});
			FileUtils.writeStringToFile(propFile, configs.toString());
		}
		return propFile.toURI().toURL();
	}

	private void scheduleConfigRefreshTimer() {
		// Each run fetches every loaded entry again from the service or the persister; a failure
		// for one entry is logged and the rest still run.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LOG.info("Refreshing configurations settings.");
				applicationProperties.getKeys().forEachRemaining(key -> {
					try {
						fetchConfigValue(key.getPropertyName(), key.isSecure());
					} catch (Exception ignore) {
						LOG.info("IGNORED: Some exception occured while refreshing the properties :{}",
								ignore.toString());
					}
				});
			}

		};
		// Daemon timer so it does not keep the JVM alive. First run after 30 minutes, then hourly.
		Timer timer = new Timer(true);
		timer.schedule(task, 30 * 60 * 1000L, 60 * 60 * 1000L);
	}

	public Set<Configuration> getAllConfigurations() {
		// Loaded entries are added first, so where a discovered entry is equal to one of them the
		// loaded object is kept; the result is a fresh read-only copy.
		Set<Configuration> configurationSet = new HashSet<>();
		configurationSet.addAll(applicationProperties.getConfigurations());
		configurationSet.addAll(ConfigUtils.findConfigurations());
		return Collections.unmodifiableSet(configurationSet);
	}

	/**
	 * Resolution order is the loaded value, then, if that is blank and a service URL is set, a
	 * remote fetch that also stores the result, then the mandatory check, and last the entry's own
	 * default. For example application.host with no value anywhere and no URL returns localhost.
	 */
	private String getValue(Configurable config) {
		Validate.notNull(config, "Please provide property to read");
		Configuration property = config.getConfiguration();
		String configValue = null;
		try {
			Validate.notNull(property, "Please provide configuration to read");
			Validate.notBlank(property.getPropertyName(), "Please provide property name %s",
					property.getPropertyName());
			if (applicationProperties.containsKey(property.getPropertyName())) {
				configValue = applicationProperties.getString(property.getPropertyName());
			}
			String configApiUrl = applicationProperties
					.getString(MelmevikConfigurations.APPLICATION_CONFIG_SERVICE_API_URL.getConfiguration()
							.getPropertyName());
			if (StringUtils.isNotBlank(configApiUrl) && StringUtils.isBlank(configValue)) {
				configValue = fetchConfigValue(property.getPropertyName(), property.isSecure());
			}
		} catch (Exception e) {
			throw new RuntimeException("Please check if property:" + property.getPropertyName()
					+ " is configured in application.properties or configapi.", e);
		}

		if (property.isMandatory() && StringUtils.isBlank(configValue)) {
			throw new RuntimeException(property.getPropertyName()
					+ " is mandatory. Please check if the property is configured in application.properties or melmevik-configapi.");
		}

		return StringUtils.defaultIfBlank(configValue, property.getPropertyValueAsString());
	}

	/**
	 * Without a service URL the value comes from the registered persister, and a missing entry
	 * throws; with a URL it is the body of a GET on the URL plus property, host and application
	 * parameters, for example <base>?property=db.url&host=localhost&application=shop.
	 */
	private String fetchConfigValue(String propertyName, boolean isSecure) throws Exception {

		Validate.notBlank(propertyName, "Please provide property name %s", propertyName);
		String configValue;
		Configuration configApi = MelmevikConfigurations.APPLICATION_CONFIG_SERVICE_API_URL.getConfiguration();
		String configApiUrl = applicationProperties.getString(configApi.getPropertyName());
		if (StringUtils.isBlank(configApiUrl)) {
			Configuration config = applicationPropertiesPersister.getPropertyValue(propertyName);
			if (config == null) {
				throw new RuntimeException("No property found with the property name: " + propertyName);
			}
			configValue = config.getPropertyValueAsString();
		} else {
			StringBuilder configUrl = new StringBuilder(configApiUrl)
					.append("?property=" + propertyName)
					.append("&host="
							+ applicationProperties.getString(MelmevikConfigurations.APPLICATION_HOST.getConfiguration()
									.getPropertyName()))
					.append("&application="
							+ applicationProperties
									.getString(MelmevikConfigurations.APPLICATION_NAME.getConfiguration()
											.getPropertyName()));

			HttpGet request = new HttpGet(configUrl.toString());
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
				// BasicResponseHandler returns the body as text and throws for status codes of 300
				// and above; the client is closed after each call.
				configValue = httpClient.execute(request, new BasicResponseHandler());
			}
		}
		// The stored entry is rebuilt from the name, value and secure flag alone, and it replaces
		// any equal loaded entry.
		applicationProperties.addOrReplaceConfiguration(new Configuration.Builder().propertyName(propertyName)
				.propertyValue(configValue).secure(isSecure).build());
		return configValue;
	}

	public String getString(Configurable property) {
		return getValue(property);
	}

	/**
	 * Typed getters return null for a blank value; a value that is not a number makes the number
	 * getters throw NumberFormatException.
	 */
	public Integer getInt(Configurable property) {
		String value = getString(property);
		return StringUtils.isBlank(value) ? null : Integer.valueOf(value);

	}

	public Long getLong(Configurable property) {
		String value = getString(property);
		return StringUtils.isBlank(value) ? null : Long.valueOf(value);

	}

	public BigDecimal getBigDecimal(Configurable property) {
		String value = getString(property);
		return StringUtils.isBlank(value) ? null : new BigDecimal(value);

	}

	public Boolean getBoolean(Configurable property) {
		String value = getString(property);
		// Any text other than true, in any case, gives false.
		return StringUtils.isBlank(value) ? null : Boolean.valueOf(value);

	}

	public byte[] getByteArray(Configurable property) {
		String value = getString(property);
		return StringUtils.isBlank(value) ? null : value.getBytes();

	}

	/**
	 * With a persister the whole set goes to it and the file is left alone; otherwise the file is
	 * rewritten from scratch.
	 */
	public void updateApplicationProperties() throws Exception {
		StringBuilder configs = new StringBuilder();

		if (applicationPropertiesPersister != null) {
			LOG.info("Updating application properties to the persistence store.");
			applicationPropertiesPersister.addOrUpdateApplicationProperties(applicationProperties);
			LOG.info("Updating application properties to the persistence store completed.");
			return;
		}

		// Each entry becomes a comment line holding its description and secure flag, followed by
		// name=value; for example description App name and value shop give #App name, Secure=false
		// and then application.name=shop.
		applicationProperties.getConfigurations().stream().forEach(configuration -> {
			// Backslashes are doubled, as the file's loader reads them as escapes.
			String value = configuration.getPropertyValueAsString().replace("\\", "\\\\");
			if (configuration.isSecure()) {
				// Secure values are written empty, so they are not kept on disk and a mandatory
				// one is asked for again at the next console start-up.
				value = "";
			}
			configs.append(
					"#" + StringUtils.defaultString(configuration.getDescription()) + ", Secure="
							+ configuration.isSecure() + "\n");
			configs.append(configuration.getPropertyName() + "=" + value + "\n");
		});

		// Blank only when the set is empty, and then the file is not touched.
		if (StringUtils.isNotBlank(configs)) {
			LOG.info("Updating non-secure configurations to the application.properties file.");
			FileUtils.writeStringToFile(new File(propertiesFileUrl.toURI()), configs.toString());
			LOG.info("Configurations are updated properly and the file is located at :{}",
					propertiesFileUrl.toString());
		}

	}

	/**
	 * Always includes org.melmevik; entries are comma-separated and trimmed, blank parts are
	 * skipped and duplicates collapse. Order is not kept.
	 */
	public String[] getApplicationPackagesToLoad() {
		Set<String> packageNames = new HashSet<>();
		packageNames.add("org.melmevik"); // Base load
		// The entry is mandatory, so a blank value makes getValue throw before any split; for
		// example a.b, ,c.d gives org.melmevik, a.b and c.d.
		String packages = getValue(MelmevikConfigurations.APPLICATION_PACKAGES_TO_LOAD);
		if (StringUtils.isNotBlank(packages)) {
			for (String pkg : packages.split(",")) {
				if (StringUtils.isNotBlank(pkg)) {
					packageNames.add(pkg.trim());
				}
			}
		}
		return packageNames.toArray(new String[0]);

	}

}
