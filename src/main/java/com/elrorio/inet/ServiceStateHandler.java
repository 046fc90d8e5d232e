/*
 * Extends DirectoryListingHandler. On session bind it binds to ByteDataCommand and attaches a
 * ListingGuard, a ChannelPlugin and a DatagramListener. It overrides the not-found and error
 * replies to send a KeyValueCommand with the request's message number, the number 2, 3 or 4, text
 * from the strings table and strings[0] as the last argument.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ServiceStateHandler extends DirectoryListingHandler {

  @Override
  public void handle(BindEvent event) {
    Session session = event.getSession();
    session.bind(ByteDataCommand.class, this);
    attachAll(session, handlers);
  }

  @Override
  protected void sendNotFound(Session session, long messageNumber) {
    new KeyValueCommand(session, messageNumber, 2, strings[1], strings[0]).send();
  }

  @Override
  protected void sendError(Session session, long messageNumber, Throwable cause) {
    // A HandleException cause gets 3 with strings[3]; any other Throwable, including runtime
    // errors, gets 4 with strings[2].
    if (cause instanceof HandleException) {
      new KeyValueCommand(session, messageNumber, 3, strings[3], strings[0]).send();
    } else {
      new KeyValueCommand(session, messageNumber, 4, strings[2], strings[0]).send();
    }
  }

  private static char[] decodeChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x79;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys chosen by index modulo 5; note that the keys at
   * positions 0 and 1 are equal.
   */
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
        key = 0x40;
        break;
      case 1:
        key = 0x40;
        break;
      case 2:
        key = 0x11;
        break;
      case 3:
        key = 0x12;
        break;
      default:
        key = 0x79;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  /**
   * Shared by every instance, so the same three handler objects are attached to each bound
   * session.
   */
  private static final EventHandler2[] handlers = {
      new ListingGuard(),
      new ChannelPlugin(),
      new DatagramListener(),
  };

  private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
  };
}
