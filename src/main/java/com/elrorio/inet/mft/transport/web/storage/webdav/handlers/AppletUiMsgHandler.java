/*
 * Shows the applet page. On bind it stores AppletUiMsg.class under two session keys and registers
 * itself as that message's handler; each message is then rendered through the base class's
 * createAppletView. Its key strings come from its own private helpers, which are separate from the
 * base class helpers with the same names.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler {

  private static final String[] decodedStrings = new String[3];

  static {
    decodedStrings[0] =
      decodeString(decodeToChars(""));
    decodedStrings[1] =
      decodeString(decodeToChars(""));
    decodedStrings[2] =
      decodeString(decodeToChars(""));
  }

  public void handle(BindEvent anEvent) {
    Session session = anEvent.getSession();
    session.setAttribute(decodedStrings[1], AppletUiMsg.class);
    session.setAttribute(decodedStrings[2], AppletUiMsg.class);
    session.bind(AppletUiMsg.class, this);
  }

  /**
   * The finally block marks the message handled even when building or rendering the view throws,
   * and the exception still propagates.
   */
  public void handle(AppletUiMsg anMsg) {
    try {
      this.createAppletView(decodedStrings[0], anMsg)
        .render(anMsg.getRequest(), anMsg.getResponse());
    } finally {
      anMsg.setHandled();
    }
  }

  /**
   * Private to this class, since the base helper of the same name is private and cannot be
   * inherited.
   */
  private static char[] decodeToChars(String str) {
    char[] ca = str.toCharArray();
    if (ca.length == 1)
      ca[0] ^= 27;
    return ca;
  }

  // XORs each char with a five-entry repeating key
  private static String decodeString(char[] ca) {
    for (int i = 0; i < ca.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 27;
          break;
      }
      ca[i] ^= key;
    }
    return new String(ca).intern();
  }

}
