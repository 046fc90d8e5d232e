/*
 * Accepts a user name only over a TLS control connection. The current user is logged out first;
 * then, under an SSLSocketConnection, the name is stored and 331 sent, otherwise 530 is sent and
 * nothing is stored.
 */
package com.elrorio.inet.ftp4;

import com.elrorio.inet.SingleStringMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class UserCommandHandler extends TlsUpgradeHandler {

  private static final String userAttribute = decodeString(decodeChars(""));

  public UserCommandHandler(SessionConfig configuration) {
    super(configuration);
  }

  @Override
  public void handle(SingleStringMessage event) {
    Session session = event.getSession();

    logoutUser(session);
    // A plain connection, for example before the authType upgrade, always gets 530.
    if ((session.getConnection() instanceof SSLSocketConnection)) {
      session.setAttribute(userAttribute, event.getText());
      reply(session, 331);
    } else {
      reply(session, 530);
    }

    event.setHandled();
  }

  private static char[] decodeChars(String value) {
    char[] src = value.toCharArray();
    // A one-character input gets an extra XOR with '}'; longer inputs pass through unchanged.
    if (src.length == 1) {
      src[0] ^= '}';
    }
    return src;
  }

  // Reverses the XOR mask applied to the string constants.
  private static String decodeString(char[] dst) {
    int len = dst.length;
    int pos = 0;
    while (len > pos) {
      // The key character cycles with pos % 5, and the result is interned.
      dst[pos] = (char) (dst[pos] ^ (char) (pos % 5 == 0 ? 'f' : pos % 5 == 1 ? '?' : pos % 5 == 2 ? 'R' : pos % 5 == 3 ? 'H' : '}'));
      ++pos;
    }
    return new String(dst).intern();
  }

}
