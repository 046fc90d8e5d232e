package com.elrorio.inet;

import com.elrorio.inet.message.Codec2;
import com.elrorio.inet.message.Message;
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
  public String getType() {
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
  public String getEncoding() {
    return names[2];
  }

  /**
   * Determines whether the encoding is in hex format.
   *
   * @return <code>true</code> if the format is hex, <code>false</code> otherwise
   */
  public boolean isHex() {
    return true;
  }

  /**
   * Encodes a message.
   *
   * @param message the message
   * @param out     the output stream
   * @throws IOException if an I/O error occurs while encoding
   */
  public void encode(Message message, OutputStream out) throws IOException {
    Assert.areEqual(message.getClass(), getMessageClass(), names[0]);

    LineIO.writeField(getType(), names[1], false, false, out);
  }

  /**
   * Decodes a message.
   *
   * @param in the input stream
   * @return the message, or <code>null</code> if no message could be decoded
   * @throws IOException if an I/O error occurs while decoding
   */
  public Message decode(Session session, InputStream in) throws IOException {
    final String type = LineIO.readField(in, false, names[1]);
    if(!type.equalsIgnoreCase(getType()))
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
