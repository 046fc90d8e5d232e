/*
 * Holds a key and value for a session as byte arrays and turns them into a HexDataCommand that
 * carries a sequence number. The string constructor encodes both with one shared encoding, and
 * getKey and getValue decode with that same encoding, so text converts back unchanged. Call
 * setSequenceNo before toPacket, because the number is copied into the packet at that moment and
 * stays 0 if never set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

/**
 * A key and value pair of a session with a sequence number, which can be turned into a data packet.
 */
public final class SequencedKeyValue {
  private final Session context;
  private       long    sequenceNo;
  private final byte[]  keyBytes;
  private final byte[]  valueBytes;

  /**
   * The arrays are stored as given, so later changes by the caller show through in the getters and
   * in toPacket.
   */
  public SequencedKeyValue(Session context, byte[] key, byte[] value) {
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(key);
    this.keyBytes = key;
    Assert.notNull(value);
    this.valueBytes = value;
  }

  public SequencedKeyValue(Session session, String key, String value) {
    this(session, StringTools.encode(key, strings[2]), StringTools.encode(value, strings[2]));
  }

  public Session getContext() {
    return context;
  }

  public long getSequenceNo() {
    return sequenceNo;
  }

  public void setSequenceNo(long sequenceNo) {
    this.sequenceNo = sequenceNo;
  }

  public byte[] getKeyBytes() {
    return keyBytes;
  }

  public String getKey() {
    return StringTools.decode(keyBytes, strings[2]);
  }

  public byte[] getValueBytes() {
    return valueBytes;
  }

  public String getValue() {
    return StringTools.decode(valueBytes, strings[2]);
  }

  public HexDataCommand toPacket() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The key bytes are written before the value bytes into one in-memory buffer that becomes the
    // packet payload, so a reader has to take them in the same order.
    try {
      BinaryIo.writeBytes(keyBytes, stream);
      BinaryIo.writeBytes(valueBytes, stream);
      HexDataCommand packet = new HexDataCommand(context, stream.toByteArray());
      packet.setSequenceNo(sequenceNo);
      return packet;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toString() {
    return strings[1] + getKey() + strings[0] + getValue();
  }



  private static final String[] strings = {decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars(""))};

  private static char[] decodeChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1) data[0] ^= (char) 113;
    return data;
  }

  private static String decodeString(char[] data) {
    for (int i = 0; data.length > i; i++)
      data[i] ^= (char) (i % 5 == 0 ? '2' : (i % 5 == 1 ? 'r' : (i % 5 == 2 ? 'I' :
              (i % 5 == 3 ? 'h' : 'q')
      )));
    return new String(data).intern();
  }
}
