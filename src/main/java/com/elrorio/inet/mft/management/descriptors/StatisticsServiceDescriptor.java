/*
 * Describes a statistics service that carries no state. Its only behavior is toString, which
 * returns a description computed once at class initialization by toCharBuffer and decodeString.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {
  private static final String description = decodeString(toCharBuffer("")); // NON-NLS

  @Override
  public String toString() {
    return description;
  }

  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x04);
    }

    return chars;
  }

  /**
   * XORs each character in place with 0x64, 0x13, 0x41, 0x19 or 0x04, chosen by index modulo 5,
   * and interns the result.
   */
  private static String decodeString(char[] encrypted) {
    for (int i = 0, n = encrypted.length; i < n; i++) {
      char ch = encrypted[i];
      int pos = i % 5;
      char mask = 0;
      switch (pos) {
        case 0:
          mask = 0x64;
          break;
        case 1:
          mask = 0x13;
          break;
        case 2:
          mask = 0x41;
          break;
        case 3:
          mask = 0x19;
          break;
        default:
          mask = 0x04;
          break;
      }
      ch = (char) (ch ^ mask);
      encrypted[i] = ch;
    }
    return new String(encrypted).intern();
  }
}
