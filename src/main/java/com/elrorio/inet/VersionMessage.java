/*
 * Packet of type 1 carrying a single int version. writeTo emits the type through BooleanCodec and
 * then the version through UnsignedInt.writeInt. readFrom reads only the int, so the type must
 * already have been consumed before it is called. Neither method uses its encoding argument, and
 * accept returns whatever the PacketVisitor produces for this packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionMessage extends Packet implements VisitablePacket {

  public static final int MESSAGE_TYPE = 1;

  public static Packet readFrom(InputStream in, String encoding) throws IOException {
    int version = UnsignedInt.readIntValue(in);
    return new VersionMessage(version);
  }

  public VersionMessage(int version) {
    super(MESSAGE_TYPE);
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    Assert.notNull(out);
    // The type goes out first and the version second; readFrom handles only the second step.
    BooleanCodec.write(type, out);
    UnsignedInt.writeInt(version, out);
  }

  public Packet accept(PacketVisitor visitor) throws IOException {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  @Override
  public String toString() {
    // Joins the single label string with the version number.
    return strings + version;
  }

  private static char[] toKeyChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x64;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key chosen by index modulo 5, then interns the result; it runs
   * once, while the class is initialised.
   */
  private static String unscramble(char[] arr) {
    char[] tmp = arr;
    int sz = tmp.length;
    for (int i = 0; i < sz; i++) {
      char[] chArr = tmp;
      int nIdx = i;
      char ch = chArr[nIdx];
      int key;
      switch (i % 5) {
      case 0:
        key = 0x7b;
        break;
      case 1:
        key = 0x18;
        break;
      case 2:
        key = 0x73;
        break;
      case 3:
        key = 0x32;
        break;
      default:
        key = 0x64;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  private final int version;

  private static final String strings = unscramble(toKeyChars(""));
}
