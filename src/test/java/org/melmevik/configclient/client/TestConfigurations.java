package org.melmevik.configclient.client;

import org.melmevik.configclient.Configurable;
import org.melmevik.configclient.Configuration;

/**
 * Properties declared by the tests; the class-path scan merges them into every client test.
 */
public enum TestConfigurations implements Configurable {

	POOL_SIZE, DB_PASSWORD, DEBUG;

	@Override
	public Configuration getConfiguration() {
		// Any constant without a case of its own gets debug.enabled through default.
		switch (this) {
		case POOL_SIZE:
			return getConfiguration("pool.size", "5", "Connection pool size");
		case DB_PASSWORD:
			return getConfiguration("db.password", true, true);
		default:
			return getConfiguration("debug.enabled", "true");
		}
	}

}
