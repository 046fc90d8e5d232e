/*
 * Converts a Packet3 to and from a flat text form of decimal numbers joined by the EMPTY
 * separator: transfer type, payload length, each payload byte as 0 to 255, then a checksum length
 * of 2 and the checksum's high and low bytes. decode walks the same sequence with a running index,
 * so encode and decode must change together.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class PacketCodec2 {

  public static String encode(Packet3 pkt) {
    byte[] payload = pkt.getPayload();
    int checksum = pkt.getChecksum();

    StringBuffer sb = new StringBuffer();
    sb.append(pkt.getTransferType()).append(EMPTY).append(payload.length);
    for (int i = 0, n = payload.length; i < n; ++i) {
      // Masking with 0xFF writes each byte as unsigned, so byte -1 becomes 255; the (byte) cast in
      // decode turns 255 back into -1.
      sb.append(EMPTY).append(payload[i] & 0xFF);
    }
    sb.append(EMPTY).append(2); // 2 checksum bytes
    // Only the low 16 bits of the checksum are written: 0x1234 goes out as 18 then 52, and any
    // higher bits are dropped.
    sb.append(EMPTY).append((checksum >> 8) & 0xFF);
    sb.append(EMPTY).append((checksum & 0xFF));

    return sb.toString();
  }

  public static Packet3 decode(String raw) {
    String[] data = StringTools.split(raw, EMPTY, false);
    // data[0] is the transfer type. pos is advanced with ++pos before each read, so the first
    // numeric read is data[1].
    TransferType type = TransferType.fromValue(data[0]);

    int pos = 0;

    // decode payload
    int payloadLength = Integer.parseInt(data[++pos]);
    // A length larger than the number of remaining fields raises ArrayIndexOutOfBoundsException,
    // and a non-numeric field raises NumberFormatException.
    byte[] payload = new byte[payloadLength];
    for (int i = 0, n = payload.length; i < n; ++i) {
      payload[i] = (byte) Integer.parseInt(data[++pos]);
    }

    // decode checksum
    int checksumLength = Integer.parseInt(data[++pos]);
    Assert.areEqual(checksumLength, 0x2L, CHECKSUM_LENGTH_MESSAGE);
    int checksum = 0;
    for (int i = 0; i < checksumLength; ++i) {
      // Shifts in each byte: for 18 then 52, checksum becomes 18 and then 18 << 8 | 52 = 4660,
      // which is 0x1234.
      checksum = (checksum << 8) | (Integer.parseInt(data[++pos]) & 0xFF);
    }

    return new Packet3(payload, checksum, type);
  }

  /**
   * The private constructor means the class is used only through its static methods.
   */
  private PacketCodec2() { }

  private static final String EMPTY = "";

  private static char[] decodeChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x5a;
    }
    return chars;
  }

  private static String decodeString(char[] arr) {
    char[] tmp = arr;
    int sz = tmp.length;
    for (int i = 0; i < sz; i++) {
      char[] chArr = tmp;
      int nIdx = i;
      char ch = chArr[nIdx];
      int key;
      switch (i % 5) {
      case 0:
        key = 0x7f;
        break;
      case 1:
        key = 0x56;
        break;
      case 2:
        key = 0x42;
        break;
      case 3:
        key = 0x6c;
        break;
      default:
        key = 0x5a;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  private static final String CHECKSUM_LENGTH_MESSAGE = decodeString(decodeChars(""));
}
