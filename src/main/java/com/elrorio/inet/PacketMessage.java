/*
 * Wraps a Packet3 in a pending session message whose parameter text is a label followed by
 * PacketCodec2.encode of the packet. Handlers receive it through SymlinkEvent.onPacketMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PacketMessage extends PendingMessage {

  /**
   * The packet must be non-null, since getParametersString encodes it without a check. It is
   * stored by reference.
   */
  public PacketMessage(Session session, Packet3 p) {
    super(session);
    Assert.notNull(p);
    this.packet = p;
  }

  public Packet3 getPacket() {
    return packet;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    return strings[0] + PacketCodec2.encode(packet);
  }

  /**
   * The cast throws ClassCastException for any handler that is not a SymlinkEvent.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SymlinkEvent) handler).onPacketMessage(this);
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x3b;
    }
    return chars;
  }

  private static String decryptString(char[] arr) {
    char[] tmp = arr;
    int sz = tmp.length;
    for (int i = 0; i < sz; i++) {
      char[] chArr = tmp;
      int nIdx = i;
      char ch = chArr[nIdx];
      int key;
      switch (i % 5) {
      case 0:
        key = 0x66;
        break;
      case 1:
        key = 0x02;
        break;
      case 2:
        key = 0x77;
        break;
      case 3:
        key = 0x1b;
        break;
      default:
        key = 0x3b;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  private final Packet3 packet;
  private static final String[] strings = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
  };
}
