/*
 * Defines a fixed set of TransferType constants, each wrapping a string value; the private
 * constructor means no other instances can be made. fromValue maps a string back to its constant,
 * and equals and hashCode both use only that value, so instances are compared by value rather than
 * by identity.
 */
package com.elrorio.inet;

/**
 * Type of file exchange intended for transfer.
 * 
 * Use <code>TransferType.<i>NAME</i></code> to get access to available instances, e.g:
 * <code>
 * <pre>
 *        TransferType.ENTRY_A
 *          // or
 *        TransferType.ENTRY_B
 * </pre>
 * </code>
 */
public final class TransferType{

  public static final TransferType ENTRY_A = new TransferType("");
  public static final TransferType ENTRY_B = new TransferType("");
  public static final TransferType ENTRY_C = new TransferType("");
  public static final TransferType ENTRY_D = new TransferType("");
  public static final TransferType ENTRY_E = new TransferType("");
  public static final TransferType ENTRY_F = new TransferType("");
  public static final TransferType ENTRY_G = new TransferType(xorDecode(toXorChars("")));

  /**
   * Compares in declared order and returns the first entry whose value equals the argument, so if
   * two entries share a value the earlier one wins; null or an unmatched string throws
   * IllegalArgumentException.
   */
  public static TransferType fromValue(String value) {
    if (ENTRY_A.value.equals(value)) return ENTRY_A;
    if (ENTRY_B.value.equals(value)) return ENTRY_B;
    if (ENTRY_C.value.equals(value)) return ENTRY_C;
    if (ENTRY_D.value.equals(value)) return ENTRY_D;
    if (ENTRY_E.value.equals(value)) return ENTRY_E;
    if (ENTRY_F.value.equals(value)) return ENTRY_F;
    if (ENTRY_G.value.equals(value)) return ENTRY_G;
    throw new IllegalArgumentException(strings);
  }

  private final String value;

  /**
   * Private, so the seven constants above are the only instances of the class.
   */
  private TransferType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass equality rather than instanceof; with the class final the two tests give the same
    // result.
    if (o == null || getClass() != o.getClass()) return false;

    final TransferType that = (TransferType) o;

    return value.equals(that.value);
  }

  @Override
  public int hashCode() {
    // Uses the same field as equals, so equal instances always hash alike.
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
  private static final String strings = xorDecode(toXorChars(""));

  /**
   * Copies the chars; a single character is XORed with the index-4 key of xorDecode.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3d;
    }
    return chars;
  }

  /**
   * Keys cycle by i % 5 over the five cases, and the result is interned.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 124;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 39;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
