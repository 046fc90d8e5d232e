/*
 * Asks for file indexing to start, as management message type 310, with no payload beyond its id.
 * createOutgoing gets that id from a GetIdRequest on the session. The Assembler's store only
 * checks that the message is exactly this class, and restore reads nothing from the stream. accept
 * dispatches to a Handler, and the name and parameter prefix are decoded once at class
 * initialization.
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

public class StartFileIndexingMsg extends ManagerMsg {

  /**
   * A new GetIdRequest is fired per call, and its id becomes the message id.
   */
  public static StartFileIndexingMsg createOutgoing(Session session) {
    return new StartFileIndexingMsg(session, new GetIdRequest(session).fire().getId());
  }

  public StartFileIndexingMsg(Session session, long id) {
    super(session, id);
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    // The decoded prefix is followed directly by the id's decimal digits.
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((StartFileIndexingMsg.Handler) handler).handle(this);
  }

  /**
   * PARAMETERS takes index 0 and NAME index 1; static order requires this array to come first.
   */
  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  private static final String PARAMETERS = texts[0];
  private static final String NAME = texts[1];

  /**
   * Alters only one-character input, XORing it with 0x17.
   */
  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x17;
    }
    return charArray;
  }

  /**
   * XORs in place with 48, 110, 63, 112, 23 chosen by index mod 5, then interns the result.
   */
  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 48 : (i%5 == 1 ? 110 : (i%5 == 2 ? 63 : (i%5 == 3 ? 112 : 23))));
    }
    return new String(chars).intern();
  }

    public static class Assembler implements ManagerMsgAssembler {
      /**
       * Built with the Assembler's own pair (0x2b; keys 34, 48, 15, 57, 43) and used only as the
       * class-check failure text.
       */
      private static final String errorMessage = decode(toChars(""));

      public int getMessageType() {
        return 310;
      }

      public Class getMessageClass() {
        return StartFileIndexingMsg.class;
      }

      /**
       * Exact class comparison, so a subclass fails. The stream gets no bytes from this method.
       */
      public void store(ManagerMsg message, OutputStream out) throws IOException {
        Assert.areEqual(getMessageClass(), message.getClass(), errorMessage);
      }

      /**
       * No input is consumed; the session and id come from the caller.
       */
      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        return new StartFileIndexingMsg(session, id);
      }

      private static char [] toChars(String str)
      {
        final char [] charArray = str.toCharArray();
        if (charArray.length == 1) {
          charArray[0] ^= 0x2b;
        }
        return charArray;
      }

      private static String decode(char[] content)
      {
        int length = content.length;
        char [] chars = content;
        for (int i = 0; length > i; i++) {
          chars[i] ^= (char)(i%5 == 0 ? 34 : (i%5 == 1 ? 48 : (i%5 == 2 ? 15 : (i%5 == 3 ? 57 : 43))));
        }
        return new String(chars).intern();
      }

    }

    public interface Handler extends EventHandler {
        void handle(StartFileIndexingMsg message);
    }
}
