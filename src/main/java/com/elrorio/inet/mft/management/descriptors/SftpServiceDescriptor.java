/*
 * Describes an SFTP endpoint by host, port, authentication type and key alias. The setters
 * validate each value, and the getters substitute fallbacks for fields that were never set.
 * Identity depends only on host and port. Message strings and authentication-type names are
 * computed at class initialization by toCharBuffer and decodeString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SftpServiceDescriptor implements TransportServiceDescriptor {
  public static final int DEFAULT_PORT = 22;
  public static final String PASSWORD_AUTH = decodeString(toCharBuffer("")); // NON-NLS
  public static final String PK_AUTH = decodeString(toCharBuffer("")); // NON-NLS
  public static final String PWD_OR_PK_AUTH = decodeString(toCharBuffer("")); // NON-NLS
  public static final String PWD_AND_PK_AUTH = decodeString(toCharBuffer("")); // NON-NLS
  public static final String DEFAULT_AUTH = decodeString(toCharBuffer("")); // NON-NLS
  /**
   * setAuthenticationType checks a value against these four entries. The first entry is also
   * getAuthenticationType's fallback.
   */
  public static final String[] SUPPORTED_TYPES = new String[]{DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH};
  /**
   * Index 0 is the message for the port and authentication-type checks, index 1 is returned by
   * toString, and index 2 is the host reported when none was set.
   */
  private static final String[] messages = new String[]{decodeString(toCharBuffer("")), // NON-NLS
                                                        decodeString(toCharBuffer("")), // NON-NLS
                                                        decodeString(toCharBuffer(""))}; // NON-NLS
  private String host;
  private int port;
  private String authenticationType;
  private String keyAlias;

  public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
    setHost(host);
    setPort(port);
    setAuthenticationType(authenticationType);
    setKeyAlias(keyAlias);
  }

  public SftpServiceDescriptor() {
  }

  public String getHost() {
    return host != null ? host : messages[2];
  }

  public void setHost(String value) {
    Assert.isValidString(value);
    host = value;
  }

  /**
   * The setter allows only 1 to 65535, so a non-positive field can only come from the no-argument
   * constructor. In that case a field of 0 reads as 22.
   */
  public int getPort() {
    return port > 0 ? port : DEFAULT_PORT;
  }

  public void setPort(int value) {
    Assert.inRangeInclusive(value, 1L, 65535L, messages[0]);
    this.port = value;
  }

  public String getAuthenticationType() {
    return authenticationType != null ? authenticationType : DEFAULT_AUTH;
  }

  public void setAuthenticationType(String value) {
    Assert.isContained(value, SUPPORTED_TYPES, messages[0]);
    this.authenticationType = value;
  }

  public String getKeyAlias() {
    return keyAlias != null ? keyAlias : "";
  }

  public void setKeyAlias(String value) {
    Assert.isValidString(value);
    keyAlias = value;
  }

  /**
   * Equality depends only on host and port, compared through InetTools.sameBinding, and
   * authentication type and key alias are ignored. The classes must match exactly, so a subclass
   * instance never compares equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SftpServiceDescriptor other = (SftpServiceDescriptor) o;
    return InetTools.sameBinding(getHost(), getPort(), other.getHost(), other.getPort());
  }

  @Override
  public int hashCode() {
    // This uses the values the getters report, so an unset descriptor hashes as 31 *
    // messages[2].hashCode() + 22.
    return 31 * getHost().hashCode() + getPort();
  }

  @Override
  public String toString() {
    return messages[1];
  }

  /**
   * A single-character literal gets an extra XOR with 0x31. decodeString then applies 0x6f, 0x3c,
   * 0x61, 0x1c or 0x31 by index modulo 5 and interns the result.
   */
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x31);
    }

    return chars;
  }

  private static String decodeString(char[] encrypted) {
    for (int i = 0, n = encrypted.length; i < n; i++) {
      char ch = encrypted[i];
      int pos = i % 5;
      char mask = 0;
      switch (pos) {
        case 0:
          mask = 0x6f;
          break;
        case 1:
          mask = 0x3c;
          break;
        case 2:
          mask = 0x61;
          break;
        case 3:
          mask = 0x1c;
          break;
        default:
          mask = 0x31;
          break;
      }
      ch = (char) (ch ^ mask);
      encrypted[i] = ch;
    }
    return new String(encrypted).intern();
  }
}
