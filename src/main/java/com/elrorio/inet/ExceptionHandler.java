/*
 * Handles a bind event by registering itself on the session for FileDataRequest and attaching
 * three fixed handlers, and reports failures back to the client as key and value commands.
 * PermissionException and HandleException are answered with code 3 and their own message string.
 * Any other throwable gets code 4 and a different message string.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class ExceptionHandler extends FileUploadHandler {
  /**
   * Created once in the static block and shared by every session this handler binds to.
   */
  private static final EventHandler2[] handlers6;

  static {
    handlers6 = new EventHandler2[3];
    handlers6[0] = new CommandPlugin();
    handlers6[1] = new ChannelPlugin();
    handlers6[2] = new DatagramListener();
  }

  @Override
  public void handle(BindEvent event) {
    Session session = event.getSession();
    session.bind(FileDataRequest.class, this);
    attachAll(session, handlers6);
  }

  @Override
  protected void sendError(Session session, long id, Throwable throwable) {
    if (throwable instanceof PermissionException || throwable instanceof HandleException) {
      new KeyValueCommand(session, id, 3, strings[1], strings[0]).send();
    } else {
      new KeyValueCommand(session, id, 4, strings[2], strings[0]).send();
    }
  }



  private static final String[] strings = {decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars(""))};
  private static char[] decodeChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1) data[0] ^= (char) 25;
    return data;
  }

  private static String decodeString(char[] data) {
    for (int i = 0; data.length > i; i++)
      data[i] ^= (char) (i % 5 == 0 ? '#' : (i % 5 == 1 ? '`' : (i % 5 == 2 ? '6' :
              (i % 5 == 3 ? '/' : '\031')
      )));
    return new String(data).intern();
  }
}
