/*
 * Keeps a sorted set of Configuration entries, written to XML as the Configurations root from its
 * field, and looks entries up by property name with linear scans.
 */
package org.melmevik.configclient;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Configurations")
@XmlAccessorType(XmlAccessType.FIELD)
public class Configurations implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * With no comparator the TreeSet uses Configuration's natural ordering, and an entry comparing
   * equal to a stored one is not added.
   */
  private final Set<Configuration> configuration;

  public Configurations() {
    configuration = new TreeSet<Configuration>();
  }

  public void addConfiguration(final Configuration config) {
    configuration.add(config);
  }

  public String getString(final String propertyName) {
    // The first match in set order wins; no match or a null name gives null.
    for (Configuration config  : configuration) {
      if (config.getPropertyName().equals(propertyName)) {
        return config.getPropertyValue();
      }
    }
    return null;
  }

  public boolean containsKey(final String propertyName) {
    for (Configuration config  : configuration) {
      if (config.getPropertyName().equals(propertyName)) {
        return true;
      }
    }
    return false;
  }

  public void addConfiguration(String propertyName, String propertyValue) {
    addConfiguration(new Configuration.Builder().propertyName(propertyName).defaultValue(propertyValue).build());
  }

  public Iterator<Configuration> getKeys() {
    return configuration.iterator();
  }

  public Set<Configuration> getConfigurations() {
    // The live set is returned, so changes made by callers alter this object.
    return configuration;
  }

}
