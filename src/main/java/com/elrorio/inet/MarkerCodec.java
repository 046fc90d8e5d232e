package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerCodec implements Codec2 {
  /**
   * Returns the message type.
   *
   * @return the message type
   */
  public String getName() {
    return names[3];
  }

  /**
   * Returns the message class.
   *
   * @return the message class
   */
  public Class getMessageClass() {
    return CloseEvent.class;
  }

  /**
   * Returns the encoding.
   *
   * @return the encoding
   */
  public String getHelp() {
    return names[2];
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
    Assert.areEqual(message.getClass(), getMessageClass(), names[0]);

    MessageIo.writeField(getName(), names[1], false, false, out);
  }

  /**
   * Decodes a message.
   *
   * @param in the input stream
   * @return the message, or <code>null</code> if no message could be decoded
   * @throws IOException if an I/O error occurs while decoding
   */
  public PendingMessage read(Session session, InputStream in) throws IOException {
    final String type = MessageIo.readField(in, false, names[1]);
    if(!type.equalsIgnoreCase(getName()))
      return null;

    return new CloseEvent(session);
  }

  private static final String[] names = {
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer(""))
  };
  
    private static char[] toCharBuffer(String s){char[] ac= s.toCharArray();if(ac.length== 1)ac[0]^= 0x38;return ac;}
    private static String decrypt(char[] ac){for(int i=0;i< ac.length;i++){char c;switch(i% 5){case 0: c=0x3b;break;case 1: c=0x13;break;case 2: c=0x31;break;case 3: c=0x08;break; default:c=0x38;}ac[i]^=c;}return(new String(ac)).intern();}
}
