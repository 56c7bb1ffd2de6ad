package org.melmevik.configclient.utils;

import java.net.URL;

/**
 * Class-path helpers.
 */
public class IoTools {

	// Looked up through the thread's context class loader, which sees the application's own
	// resources; null when there is no such resource.
	public static URL getResourceUrl(String resourceName) {
		// A thread whose context class loader is null makes this throw NullPointerException.
		return Thread.currentThread().getContextClassLoader().getResource(resourceName);
	}

}
