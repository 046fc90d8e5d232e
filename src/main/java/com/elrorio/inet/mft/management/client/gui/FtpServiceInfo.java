/*
 * Adapts an FtpServiceDescriptor to ServiceEndpoint, answering every query directly from the
 * wrapped descriptor, which the constructor requires to be non-null. The name is a fixed prefix
 * followed by the descriptor type. Host matching compares key aliases, except for one excluded
 * type, and binding matching defers to InetTools.sameBinding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class FtpServiceInfo implements ServiceEndpoint {

  private final FtpServiceDescriptor descriptor;

  public FtpServiceInfo(FtpServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getName() {
    return strings[0] + descriptor.getType();
  }

  public String getHost() {
    return descriptor.getHost();
  }

  /**
   * The numeric port is rendered in decimal, so 21 becomes "21".
   */
  public String getPort() {
    return Integer.toString(descriptor.getPort());
  }

  public String getDetails() {
    return "";
  }

  public ServiceDescriptor getServiceDescriptor() {
    return descriptor;
  }

  /**
   * The type test runs first, so for the excluded type the alias is never compared. keyAlias must
   * be non-null or equals throws, while a null descriptor alias simply yields false.
   */
  public boolean matchesHost(String keyAlias) {
    return !descriptor.getType().equals(strings[1])
      && (keyAlias.equals(descriptor.getKeyAlias()));
  }

  public boolean matchesBinding(String host, int port) {
    return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
  }

  private static final String[] strings = {decodeString(toKeyChars("")),
    decodeString(toKeyChars(""))
  };
  
  /**
   * Only a one-character input gets an extra XOR with '>' before decodeString.
   */
  private static char[] toKeyChars(String text)
  {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
          chars[0] ^= '>';
      return chars;
  }

  /**
   * XORs each char in place with a key chosen by index modulo 5 and interns the result.
   */
  private static String decodeString(char chars[])
  {
      int i = 0;
      for(int n = chars.length; i < n; i++)
      {
          char c = chars[i];
          int key;
          switch(i % 5)
          {
          case 0:
              key = 64;
              break;

          case 1:
              key = 125;
              break;

          case 2:
              key = 97;
              break;

          case 3:
              key = 2;
              break;

          default:
              key = 62;
              break;
          }
          c ^= key;
          chars[i] = c;
      }

      return (new String(chars)).intern();
  }
}
