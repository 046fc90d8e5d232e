/*
 * On bind, registers itself with the session for BytePairEvent and attaches the shared static
 * handlers, a RequestPlugin and a DatagramListener. Each BytePairEvent it handles is answered with
 * a KeyValueCommand that carries the request's id and the number 8, and the event is then marked
 * handled.
 */
package com.elrorio.inet;

public class RequestHandler3 extends AbstractAttributeHandler implements BytePairEventListener {

  public void handle(BindEvent event) {
    Session session = event.getSession();
    session.bind(BytePairEvent.class, this);
    attachAll(session, handlers);
  }

  /**
   * The reply is sent before setHandled, so an exception thrown while sending leaves the event
   * unmarked.
   */
  public void handleRequest(BytePairEvent msg) {
    sendResponse(msg.getSession(), msg.getId());
    msg.setHandled();
  }

  /**
   * Reuses the request's message number, so the reply is tied to that request.
   */
  protected void sendResponse(Session session, long messageNumber) {
    new KeyValueCommand(session, messageNumber, 8, strings[0], strings[1]).send();
  }

  private static char[] decodeChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x5e;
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
        key = 0x3c;
        break;
      case 1:
        key = 0x68;
        break;
      case 2:
        key = 0x68;
        break;
      case 3:
        key = 0x61;
        break;
      default:
        key = 0x5e;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  /**
   * One static array serves all instances, so every bound session gets these same two handler
   * objects.
   */
  private static final EventHandler2[] handlers = {new RequestPlugin(), new DatagramListener()};

  private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
  };
}
