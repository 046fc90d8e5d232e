/*
 * Asks for all domains to be started, as management message type 112, with no payload beyond its
 * id. createOutgoing gets the id from a GetIdRequest on the session. On the wire the Assembler
 * only checks the message class in store and writes nothing, and restore reads nothing. accept
 * passes the message to a Handler, and the name and parameter texts are decoded once when the
 * class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainsMsg extends ManagerMsg {

  /**
   * Every call fires a GetIdRequest and uses the id it returns for the new message.
   */
  public static StartDomainsMsg createOutgoing(Session session) {
    return new StartDomainsMsg(session, new GetIdRequest(session).fire().getId());
  }

  public StartDomainsMsg(Session session, long id) {
    super(session, id);
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((StartDomainsMsg.Handler) handler).handle(this);
  }

  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  /**
   * Index 0 is PARAMETERS and index 1 is NAME; the array must come first in declaration order.
   */
  private static final String PARAMETERS = texts[0];
  private static final String NAME = texts[1];

  /**
   * A one-character input is XORed with 0x32, and longer ones are returned unchanged for decode.
   */
  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x32;
    }
    return charArray;
  }

  /**
   * Keys by index mod 5 are 2, 45, 118, 80, 50, and the array is changed in place before
   * interning.
   */
  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 2 : (i%5 == 1 ? 45 : (i%5 == 2 ? 118 : (i%5 == 3 ? 80 : 50))));
    }
    return new String(chars).intern();
  }

    public static class Assembler implements ManagerMsgAssembler {


      /**
       * Used as the failure text for the class check in store; it is built with the Assembler's
       * own decode keys 55, 24, 105, 95, 5.
       */
      private static final String errorMessage = decode(toChars(""));

      public int getMessageType() {
        return 112;
      }

      public Class getMessageClass() {
        return StartDomainsMsg.class;
      }

      public void store(ManagerMsg message, OutputStream out) throws IOException {
        // The check compares classes exactly, so even a subclass instance fails. Nothing else is
        // written because the message has no fields.
        Assert.areEqual(getMessageClass(), message.getClass(), errorMessage);
      }

      /**
       * Reads nothing from in; the whole message is rebuilt from the session and id supplied by
       * the caller.
       */
      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        return new StartDomainsMsg(session, id);
      }

      private static char [] toChars(String str)
      {
        final char [] charArray = str.toCharArray();
        if (charArray.length == 1) {
          charArray[0] ^= 0x5;
        }
        return charArray;
      }

      private static String decode(char[] content)
      {
        int length = content.length;
        char [] chars = content;
        for (int i = 0; length > i; i++) {
          chars[i] ^= (char)(i%5 == 0 ? 55 : (i%5 == 1 ? 24 : (i%5 == 2 ? 105 : (i%5 == 3 ? 95 : 5))));
        }
        return new String(chars).intern();
      }

    }

    public interface Handler extends EventHandler {
        void handle(StartDomainsMsg message);
    }
}
