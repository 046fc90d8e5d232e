/*
 * Describes a named domain holding an options map plus ordered lists of service descriptors and
 * configurations, which callers build up, query by class and replace wholesale. Storage is created
 * by the two-argument constructor or lazily by the add methods; until then each getter substitutes
 * an empty default, so an instance from the no-argument constructor reads as empty rather than
 * null. Equality, hashing and ordering all rest on the name alone. The static text constants are
 * built at class load by passing each literal through toCharBuffer and then xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Instance;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {
  public static final String LOG_OPTIONS = xorDecode(toCharBuffer(""));
  public static final String TRANSPORT_OPTIONS = xorDecode(toCharBuffer(""));
  private String name;
  private String description;
  /**
   * Raw Map whose keys and values are whatever callers supply; setOptions stores a copy, while
   * getOptions hands out this instance itself once it exists.
   */
  private Map options;
  private Collection<ServiceDescriptor> serviceDescriptors;
  private Collection<Configuration> configurations;
  private static final String[] stringTable = {xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer(""))};

  public DomainDescriptor(String name, String description) {
    options = new HashMap();
    serviceDescriptors = CollectionTools.newLinkedList();
    configurations = CollectionTools.newLinkedList();

    setName(name);
    setDescription(description);
  }

  public DomainDescriptor() {
  }

  public String getName() {
    return name != null ? name : "";
  }

  public void setName(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  public String getDescription() {
    return description != null ? description : "";
  }

  public void setDescription(String description) {
    Assert.notNull(description);
    this.description = description;
  }

  public Map getOptions() {
    // With no map yet, a fresh empty map is returned without being stored, so entries put into it
    // are lost.
    return options != null ? options : new HashMap();
  }

  public void setOptions(Map options) {
    Assert.notNull(options);
    this.options = CollectionTools.copy(options);
  }

  public ServiceDescriptor[] getServiceDescriptors() {
    // Returns a new array in insertion order, so changing the array leaves the list untouched.
    return serviceDescriptors != null ?
      (ServiceDescriptor[]) serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]) :
      new ServiceDescriptor[0];
  }

  public ServiceDescriptor[] findServiceDescriptors(Class[] serviceClasses) {
    if (serviceDescriptors == null) {
      return new ServiceDescriptor[0];
    }

    // Matches for each class are appended in the order the classes are given, with no
    // de-duplication, so a descriptor matched by two classes appears twice.
    List result = CollectionTools.newLinkedList();
    for (Class serviceClass : serviceClasses) {
      result.addAll(Algorithms.copyIf(serviceDescriptors, new Instance(serviceClass)));
    }
    return (ServiceDescriptor[]) result.toArray(new ServiceDescriptor[result.size()]);
  }

  public ServiceDescriptor findServiceDescriptor(Class serviceClass) {
    return Algorithms.find(serviceDescriptors, new Instance(serviceClass));
  }

  public void addServiceDescriptor(ServiceDescriptor serviceDescriptor) {
    Assert.notNull(serviceDescriptor);

    if (serviceDescriptors == null) {
      serviceDescriptors = CollectionTools.newLinkedList();
    }
    serviceDescriptors.add(serviceDescriptor);
  }

  public void removeServiceDescriptor(ServiceDescriptor serviceDescriptor) {
    if (serviceDescriptors != null) {
      serviceDescriptors.remove(serviceDescriptor);
    }
  }

  public void setServiceDescriptors(ServiceDescriptor[] serviceDescriptors) {
    // Replaces the whole list rather than merging into it.
    this.serviceDescriptors = CollectionTools.list(serviceDescriptors);
  }

  public Configuration[] getConfigurations() {
    return configurations != null ?
      (Configuration[]) configurations.toArray(new Configuration[configurations.size()]) :
      new Configuration[0];
  }

  public void addConfiguration(Configuration configuration) {
    Assert.notNull(configuration);

    if (configurations == null) {
      configurations = CollectionTools.newLinkedList();
    }
    configurations.add(configuration);
  }

  public void removeConfiguration(Configuration configuration) {
    if (configurations != null) {
      configurations.remove(configuration);
    }
  }

  public void setConfigurations(Configuration[] configurations) {
    Assert.notNull(configurations);
    this.configurations = CollectionTools.list(configurations);
  }

  public Configuration findConfiguration(Class configurationClass) {
    return Algorithms.find(configurations, new Instance(configurationClass));
  }


  /**
   * Orders by lexicographic name comparison, consistent with equals and hashCode, which also use
   * only the name.
   */
  public int compareTo(Object that) {
    DomainDescriptor thatDD = (DomainDescriptor) that;
    return name.compareTo(thatDD.name);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final DomainDescriptor that = (DomainDescriptor) o;

    return name.equals(that.name);

  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    // Labels are taken from stringTable out of index order (3, 4, 1, 0, 2), each followed by the
    // matching field's value.
    return
      stringTable[3] + name + '\'' +
      stringTable[4] + description + '\'' +
      stringTable[1] + options +
      stringTable[0] + serviceDescriptors +
      stringTable[2] + configurations +
      '}';
  }

  private static char[] toCharBuffer(String input) {
    char[] buffer = input.toCharArray();
    // Only a one-character input is altered here; xorDecode then XORs it again at index 0, so it
    // passes through two keys.
    if (buffer.length == 1) {
      buffer[0] ^= '9';
    }
    return buffer;
  }

  // Decodes an obfuscated string constant in place.
  private static String xorDecode(char[] input) {
    int len = input.length;
    for (int i = 0; i < len; i++) {
      // The key cycles with period five by index: for example index 7 uses the case-2 key and
      // index 9 the case-4 key.
      switch (i % 5) {
        case 0:
          input[i] ^= '(';
          break;
        case 1:
          input[i] ^= '\026';
          break;
        case 2:
          input[i] ^= ':';
          break;
        case 3:
          input[i] ^= 'i';
          break;
        case 4:
          input[i] ^= '9';
          break;
      }
    }
    // Interning makes equal decoded constants share one String instance.
    return new String(input).intern();
  }
}
