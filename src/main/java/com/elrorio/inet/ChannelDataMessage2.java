/*
 * Models a channel data record of message type 0x5F carrying a recipient channel number, a data
 * type code and a byte block. writeTo emits the base record through super.writeTo and then the
 * three fields, and readFrom parses those same three fields in the same order, so the two must
 * change together. The two accept overloads route the record either to a ChannelPacketVisitor,
 * keyed by recipient channel, or to a ControlVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelDataMessage2 extends ByteRecordBase implements ChannelVisitable, Dispatchable {

  public static final int VERSION = 1;

  public static final int MESSAGE_TYPE = 0x5F;

  /**
   * Reads nothing that matches the super.writeTo output, so whatever that call writes must already
   * have been consumed from the stream before this is called.
   */
  public static ChannelDataMessage2 readFrom(InputStream in) throws IOException {
    Assert.notNull(in);

    long rcpChannel = UnsignedInt.readUnsignedIntValue(in);
    long dataTypeCode = UnsignedInt.readUnsignedIntValue(in);
    byte[] data = BinaryIo.readBytes(in);

    return new ChannelDataMessage2(rcpChannel, dataTypeCode, data);
  }

  /**
   * The data array is kept as given, not copied, so getData returns the very array the caller
   * passed.
   */
  public ChannelDataMessage2(long rcpChannel, long dataTypeCode, byte[] data) {
    super(MESSAGE_TYPE);
    this.recipientChannel = rcpChannel;
    this.dataTypeCode = dataTypeCode;
    this.data = data;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    // Both numbers go through the checked unsigned-int writer, the counterpart of
    // readUnsignedIntValue in readFrom.
    UnsignedInt.writeUnsignedIntChecked(recipientChannel, out);
    UnsignedInt.writeUnsignedIntChecked(dataTypeCode, out);
    BinaryIo.writeBytes(data, out);
  }

  public long getRecipientChannel() {
    return recipientChannel;
  }

  public long getDataTypeCode() {
    return dataTypeCode;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Passes recipientChannel along with the record, so the visitor can tell which channel it
   * belongs to.
   */
  public void accept(ChannelPacketVisitor visitor) {
    Assert.notNull(visitor);
    visitor.visit(recipientChannel, this);
  }

  public void accept(ControlVisitor visitor) {
    Assert.notNull(visitor);
    visitor.visit(this);
  }

  /**
   * The text holds a label, the recipient channel and the data type code; the data bytes are left
   * out.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[0]);
    sb.append(strings[2] + recipientChannel);
    sb.append(strings[1] + dataTypeCode);
    return sb.toString();
  }

  private final long recipientChannel;
  private final long dataTypeCode;
  private final byte[] data;

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x14;
    }
    return chars;
  }

  /**
   * Same in-place scheme as in the other classes: each char is XORed with one of five keys picked
   * by index modulo 5.
   */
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
        key = 0x5c;
        break;
      case 1:
        key = 0x60;
        break;
      case 2:
        key = 0x75;
        break;
      case 3:
        key = 0x45;
        break;
      default:
        key = 0x14;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  private static final String[] strings = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
  };
}
