/*
 * Holds two flags, set through the constructor or setters and false by default, saying whether
 * HTTP and HTTPS access are allowed. Equality ignores both flags. toString returns a fixed
 * description computed at class initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {
  private boolean httpAllowed;
  private boolean httpsAllowed;
  private static final String description = decodeString(toCharBuffer("")); // NON-NLS

  public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
    setHttpAllowed(httpAllowed);
    setHttpsAllowed(httpsAllowed);
  }

  public WebDavServiceDescriptor() {
  }

  public boolean getHttpAllowed() {
    return httpAllowed;
  }

  public void setHttpAllowed(boolean value) {
    this.httpAllowed = value;
  }

  public boolean getHttpsAllowed() {
    return httpsAllowed;
  }

  public void setHttpsAllowed(boolean value) {
    this.httpsAllowed = value;
  }

  /**
   * Any WebDavServiceDescriptor, subclasses included, equals any other regardless of its flags, so
   * all instances are interchangeable in equals-based lookups.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof WebDavServiceDescriptor;
  }

  @Override
  public String toString() {
    return description;
  }

  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x6f);
    }

    return chars;
  }

  /**
   * XORs each character with 0x21, 0x32, 0x1e, 0x0c or 0x6f by index modulo 5, after
   * toCharBuffer's extra 0x6f for single-character input, and interns the result.
   */
  private static String decodeString(char[] encrypted) {
    for (int i = 0, n = encrypted.length; i < n; i++) {
      char ch = encrypted[i];
      int pos = i % 5;
      char mask = 0;
      switch (pos) {
        case 0:
          mask = 0x21;
          break;
        case 1:
          mask = 0x32;
          break;
        case 2:
          mask = 0x1e;
          break;
        case 3:
          mask = 0x0c;
          break;
        default:
          mask = 0x6f;
          break;
      }
      ch = (char) (ch ^ mask);
      encrypted[i] = ch;
    }
    return new String(encrypted).intern();
  }
}
