package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AddressCodec2 implements Codec2 {
  /**
   * Returns the message type.
   *
   * @return the message type
   */
  public String getName() {
    return names[2];
  }

  /**
   * Returns the message class.
   *
   * @return the message class
   */
  public Class getMessageClass() {
    return PacketMessage.class;
  }

  /**
   * Returns the encoding.
   *
   * @return the encoding
   */
  public String getHelp() {
    return names[1];
  }

  /**
   * Determines whether the encoding is in hex format.
   *
   * @return <code>true</code> if the format is hex, <code>false</code> otherwise
   */
  public boolean isEnabled() {
    return true;
  }

  /**
   * Encodes a message.
   *
   * @param message the message
   * @param out     the output stream
   * @throws IOException if an I/O error occurs while encoding
   */
  public void write(PendingMessage message, OutputStream out) throws IOException {
    final PacketMessage pm = (PacketMessage) message;

    MessageIo.writeField(getName(), names[0], false, false, out);
    MessageIo.writeField(PacketCodec2.encode(pm.getPacket()), names[0], false, true, out);
  }

  /**
   * Decodes a message.
   *
   * @param in the input stream
   * @return the message, or <code>null</code> if no message could be decoded
   * @throws IOException if an I/O error occurs while decoding
   */
  public PendingMessage read(Session session, InputStream in) throws IOException {
    final String tag = MessageIo.readField(in, false, names[0]);
    if(!tag.equalsIgnoreCase(getName()))
      return null;

    final String data = MessageIo.readField(in, true, names[0]);

    final Packet3 packet = PacketCodec2.decode(data);
    return new PacketMessage(session, packet);
  }

  private static final String[] names = {
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer(""))
  };
  

    private static char[] toCharBuffer(String s){char[] ac= s.toCharArray();if(ac.length== 1)ac[0]^= 0x6a;return ac;}
    private static String decrypt(char[] ac){for(int i=0;i< ac.length;i++){char c;switch(i% 5){case 0: c=0x33;break;case 1: c=0x2e;break;case 2: c=0x64;break;case 3: c=0x72;break; default:c=0x6a;}ac[i]^=c;}return(new String(ac)).intern();}
}
