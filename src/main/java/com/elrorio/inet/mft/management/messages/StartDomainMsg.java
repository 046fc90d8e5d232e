/*
 * Asks for one domain, named by a string, to be started, as management message type 110.
 * createOutgoing takes the id from a GetIdRequest on the session. The Assembler carries only the
 * domain name, written and read through BinaryIo with a label that store and restore share. accept
 * hands received messages to a Handler, and the display name and parameter prefix come from text
 * decoded at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg extends ManagerMsg {
  private final String domainName;

  /**
   * Fires a GetIdRequest to get a new id for each outgoing message; received messages use the
   * public constructor instead.
   */
  public static StartDomainMsg createOutgoing(Session session, String domainName) {
    return new StartDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
  }

  public StartDomainMsg(Session session, long id, String domainName) {
    super(session, id);

    // The name must be non-null because store passes it straight to BinaryIo.writeString.
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    // Only the id is appended; the domain name does not appear in the parameter string.
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((StartDomainMsg.Handler) handler).handle(this);
  }

  /**
   * Index 0 feeds NAME and index 1 feeds PARAMETERS; the array must stay declared above both.
   */
  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  private static final String NAME = texts[0];
  private static final String PARAMETERS = texts[1];

  /**
   * A one-character input is XORed with 0xf, the same value decode uses at index mod 5 equal to 4.
   */
  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0xf;
    }
    return charArray;
  }

  /**
   * Keys cycle by index mod 5 through 58, 66, 31, 6, 15; index 7 gives 7 % 5 = 2 and uses 31.
   */
  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 58 : (i%5 == 1 ? 66 : (i%5 == 2 ? 31 : (i%5 == 3 ? 6 : 15))));
    }
    return new String(chars).intern();
  }

    public static class Assembler implements ManagerMsgAssembler {
      /**
       * Uses the Assembler's own toChars and decode, with 0x7b and the keys 117, 121, 29, 10, 123.
       */
      private static final String label = decode(toChars(""));

      public int getMessageType() {
        return 110;
      }

      public Class getMessageClass() {
        return StartDomainMsg.class;
      }

      /**
       * The single field goes out under label; restore reads it with the same label.
       */
      public void store(ManagerMsg message, OutputStream out) throws IOException {
        StartDomainMsg msg = (StartDomainMsg) message;
        BinaryIo.writeString(msg.getDomainName(), label, out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, label);
        return new StartDomainMsg(session, id, domainName);
      }

      private static char [] toChars(String str)
      {
        final char [] charArray = str.toCharArray();
        if (charArray.length == 1) {
          charArray[0] ^= 0x7b;
        }
        return charArray;
      }

      private static String decode(char[] content)
      {
        int length = content.length;
        char [] chars = content;
        for (int i = 0; length > i; i++) {
          chars[i] ^= (char)(i%5 == 0 ? 117 : (i%5 == 1 ? 121 : (i%5 == 2 ? 29 : (i%5 == 3 ? 10 : 123))));
        }
        return new String(chars).intern();
      }

    }

    /**
     * accept casts to this interface, so handlers for this message must implement it.
     */
    public interface Handler extends EventHandler {
        void handle(StartDomainMsg message);
    }
}
