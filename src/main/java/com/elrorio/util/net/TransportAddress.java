/*
 * A value object that pairs a host string with a port in 0..65535 and converts it to java.net
 * address types. The constructors go through the setters, so the checks apply at construction.
 * equals and hashCode compare the host text exactly, together with the port. A host name and its
 * numeric address are therefore different keys.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class TransportAddress
{
  private String host;
  private int port;

  public TransportAddress(String host, int port)
  {
    setHost(host);
    setPort(port);
  }

  public TransportAddress(InetSocketAddress sockAddr)
  {
    // getHostName may do a reverse name lookup when the socket address was built from a literal
    // IP.
    this(sockAddr.getHostName(), sockAddr.getPort());
  }

  public TransportAddress()
  {
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    Assert.notNull(host);
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    // Port 0 is accepted here, unlike PortRange, whose minimum is 1.
    Assert.inRangeInclusive(port, 0, 65535, s);
    this.port = port;
  }

  public InetAddress asInetAddress() throws UnknownHostException
  {
    // Resolution happens on every call and the result is not cached, so this may do a DNS lookup
    // each time.
    return InetAddress.getByName(host);
  }

  public InetSocketAddress asSocketAddress()
  {
    // The InetSocketAddress constructor tries to resolve the host. If resolution fails it returns
    // an unresolved address instead of throwing.
    return new InetSocketAddress(host, port);
  }

  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    TransportAddress that = (TransportAddress)o;

    if(port != that.port) return false;
    if(!host.equals(that.host)) return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    result = host.hashCode();
    // Mixes host and port with the usual 31 multiplier, so the same host on different ports
    // usually hashes differently.
    result = 31 * result + port;
    return result;
  }

  public String toString()
  {
    return host + ""
           + port;
  }

  private static final String s = decodeString(toXorChars(""));

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
      c[0] ^= 0x25;
    return c;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char c = s[i];
      switch(i % 5) {
        case 0: c ^= 0x0C; break;
        case 1: c ^= 0x5F; break;
        case 2: c ^= 0x23; break;
        case 3: c ^= 0x3B; break;
        default: c ^= 0x25;
      }
      s[i] = c;
    }
    return new String(s).intern();
  }
}
