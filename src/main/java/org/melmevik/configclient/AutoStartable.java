/*
 * Marks a component that has an init step which may throw any exception.
 */
package org.melmevik.configclient;

public interface AutoStartable {

	public void init() throws Exception;

}
