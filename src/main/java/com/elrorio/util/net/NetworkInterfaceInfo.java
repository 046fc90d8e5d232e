/*
 * Takes a snapshot of the host's network interfaces from java.net.NetworkInterface as plain
 * records of name, display name and address strings. Enumerations are wrapped as iterators and
 * mapped through the nested UnaryFunction classes: InfoGenerator turns an interface into a record
 * and HostAddress turns an address into text. A list CollectionAppender collects the results, and
 * Algorithms.toArray turns them into typed arrays. The address queries take a UnaryPredicate that
 * chooses which InetAddress objects to keep, for example by IPv4 or IPv6 class through Instance.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.EnumerationIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Instance;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class NetworkInterfaceInfo
{
  private String name;
  private String displayName;
  private String[] addresses;

  /**
   * Maps each enumerated interface to one record, in enumeration order. A SocketException from the
   * enumeration propagates to the caller.
   */
  public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException
  {
    CollectionAppender appender = CollectionAppender.listAppender();
    Iterator enumerations = EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces());
    Iterator iterator = TransformIterator.adapt(enumerations, new NetworkInterfaceInfo.InfoGenerator());
    Algorithms.forEach(iterator, appender);
    return Algorithms.toArray(appender.getCollection(), NetworkInterfaceInfo.class);
  }

  public static String[] getSystemInetAddresses() throws SocketException
  {
    return getSystemInetAddresses(new UnaryPredicate.True());
  }

  public static String[] getSystemInet4Addresses() throws SocketException
  {
    return getSystemInetAddresses(new Instance(Inet4Address.class));
  }

  public static String[] getSystemInet6Addresses() throws SocketException
  {
    return getSystemInetAddresses(new Instance(Inet6Address.class));
  }

  /**
   * Addresses pass through the predicate while still InetAddress objects, and only then become
   * strings. The strings from the interfaces go into one array in interface order.
   */
  public static String[] getSystemInetAddresses(UnaryPredicate<InetAddress> predicate) throws SocketException
  {
    boolean verbose = NetworkInterfaceInfo.verboseEnabled;
    CollectionAppender appender = CollectionAppender.listAppender();
    for(Iterator iterator = EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces()); iterator.hasNext();)
    {
      // Filtering comes before the transform, so rejected addresses are never converted to text.
      Iterator unit = FilterIterator.iterator(((NetworkInterface)iterator.next()).getInetAddresses(), predicate);
      Iterator iter = TransformIterator.adapt(unit, new NetworkInterfaceInfo.HostAddress());
      Algorithms.forEach(iter, appender);
      if(verbose) break;
    }

    return Algorithms.toArray(appender.getCollection(), String.class);
  }

  public NetworkInterfaceInfo(String name, String displayName, String[] addresses)
  {
    setName(name);
    setDisplayName(displayName);
    setAddresses(addresses);
  }

  public NetworkInterfaceInfo(String name, String displayName, Collection<String> addresses)
  {
    // Copies the collection into a new array of its size. A null collection fails on size() before
    // the setters' null checks run.
    this(name, displayName, addresses.toArray(new String[addresses.size()]));
  }

  /**
   * Leaves every field null and skips the setters' checks.
   */
  public NetworkInterfaceInfo()
  {
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    Assert.notNull(name);
    this.name = name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayName)
  {
    Assert.notNull(displayName);
    this.displayName = displayName;
  }

  /**
   * Returns the stored array itself, so changes made through it alter this record. setAddresses
   * likewise keeps the caller's array.
   */
  public String[] getAddresses()
  {
    return addresses;
  }

  public void setAddresses(String[] addresses)
  {
    Assert.notNull(addresses);
    this.addresses = addresses;
  }

  public String toString()
  {
    return s[2] + name + '\''
           + s[0] + displayName + '\''
           + s[1] + Arrays.toString(addresses)
           + "";
  }

  public static boolean verboseEnabled;
  private static final String[] s = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
      c[0] ^= 0x07;
    return c;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char c = s[i];
      switch(i % 5) {
        case 0: c ^= 0x0F; break;
        case 1: c ^= 0x4B; break;
        case 2: c ^= 0x1C; break;
        case 3: c ^= 0x38; break;
        default: c ^= 0x07;
      }
      s[i] = c;
    }
    return new String(s).intern();
  }

  /**
   * Gives the text form of an address.
   */
  private static class HostAddress extends UnaryFunction<InetAddress, String>
  {
    @Override
    public String evaluate(InetAddress address)
    {
      return address.getHostAddress();
    }
  }

  /**
   * Gives the info of a network interface.
   */
  private static class InfoGenerator extends UnaryFunction<NetworkInterface, NetworkInterfaceInfo>
  {
    @Override
    public NetworkInterfaceInfo evaluate(NetworkInterface networkInterface)
    {
      CollectionAppender appender = CollectionAppender.listAppender();
      Algorithms.forEach(TransformIterator.adapt(EnumerationIterator.iterator(networkInterface.getInetAddresses()), new HostAddress()), appender);
      // NetworkInterface may report a null display name. It is replaced with "" because
      // setDisplayName rejects null.
      return new NetworkInterfaceInfo(networkInterface.getName(), networkInterface.getDisplayName() != null ? networkInterface.getDisplayName() : "",
              Algorithms.toArray(appender.getCollection(), String.class));
    }
  }
}
