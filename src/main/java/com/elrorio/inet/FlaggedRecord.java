/*
 * A path message that also carries an argument list of flags and can be read from and written to a
 * binary stream. readFrom reads an unsigned length, the path string and the flags in that order,
 * then builds the record and stores the length on it. writeTo writes the flags after whatever the
 * superclass writes, matching readFrom, which reads them last.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedRecord extends PathMessage2 {
  private final ArgumentList flags;

  public static Packet readFrom(InputStream in, String encoding) throws IOException {
    // The length is read first but only set on the packet after construction, because the
    // constructor takes no length.
    long length = UnsignedInt.readUnsignedIntValue(in);
    String path = BinaryIo.readString(in, encoding);
    ArgumentList flags = (ArgumentList) ArgumentList.read(in, encoding);
    Packet packet = new FlaggedRecord(path, flags);
    packet.setLength(length);
    return packet;
  }

  public FlaggedRecord(String path, ArgumentList flags) {
    super(path);
    Assert.notNull(flags);
    this.flags = flags;
  }

  public ArgumentList getFlags() {
    return flags;
  }

  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    flags.write(out, encoding);
  }

  @Override
  public String toString() {
    return super.toString() + strings + flags;
  }

  private static final String strings = decodeString(decodeChars(""));
  private static char[] decodeChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1) data[0] ^= (char) 18;
    return data;
  }

  private static String decodeString(char[] data) {
    for (int i = 0; data.length > i; i++)
      data[i] ^= (char) (i % 5 == 0 ? 36 : (i % 5 == 1 ? '\\' : (i % 5 == 2 ? 'f' :
              (i % 5 == 3 ? '\036' : '\022')
      )));
    return new String(data).intern();
  }
}
