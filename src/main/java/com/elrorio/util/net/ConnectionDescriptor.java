/*
 * Describes a connection to open: an optional local address, a required remote address and a
 * non-negative timeout. The three-argument constructor routes through the setters, so their checks
 * also apply at construction. equals and hashCode look only at the remote address. Two descriptors
 * that differ only in local address or timeout are therefore equal and land in the same hash
 * bucket.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

public class ConnectionDescriptor
{
  private TransportAddress localAddress;
  private TransportAddress remoteAddress;
  private long timeout;

  public ConnectionDescriptor(TransportAddress localAddress, TransportAddress remoteAddress, long timeout)
  {
    setLocalAddress(localAddress);
    setRemoteAddress(remoteAddress);
    setTimeout(timeout);
  }

  public ConnectionDescriptor(TransportAddress remoteAddress, long timeout)
  {
    // Passes a null local address, which setLocalAddress accepts without a check.
    this(null, remoteAddress, timeout);
  }

  /**
   * Leaves remoteAddress null. A remote address must be set before equals or hashCode is called,
   * because both dereference it.
   */
  public ConnectionDescriptor()
  {
  }

  public TransportAddress getLocalAddress()
  {
    return localAddress;
  }

  public void setLocalAddress(TransportAddress localAddress)
  {
    this.localAddress = localAddress;
  }

  public TransportAddress getRemoteAddress()
  {
    return remoteAddress;
  }

  public void setRemoteAddress(TransportAddress remoteAddress)
  {
    Assert.notNull(remoteAddress);
    this.remoteAddress = remoteAddress;
  }

  public long getTimeout()
  {
    return timeout;
  }

  public void setTimeout(long timeout)
  {
    // Zero passes the check and any negative value fails it.
    Assert.greaterOrEqual(timeout, 0L, s[0]);
    this.timeout = timeout;
  }

  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    ConnectionDescriptor that = (ConnectionDescriptor)o;

    // Only the remote address takes part in equality, which keeps equals consistent with hashCode
    // below.
    return remoteAddress.equals(that.remoteAddress);
  }

  public int hashCode()
  {
    return remoteAddress.hashCode();
  }

  public String toString()
  {
    return s[1] + localAddress 
           + s[3] + remoteAddress
           + s[2] + timeout
           + "";
  }

  private static final String[] s = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
      c[0] ^= 0x22;
    return c;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char c = s[i];
      switch(i % 5) {
        case 0: c ^= 0x1B; break;
        case 1: c ^= 0x40; break;
        case 2: c ^= 0x29; break;
        case 3: c ^= 0x62; break;
        default: c ^= 0x22;
      }
      s[i] = c;
    }
    return new String(s).intern();
  }
}
