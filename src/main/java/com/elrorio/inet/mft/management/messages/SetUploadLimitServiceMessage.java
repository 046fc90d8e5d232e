/*
 * Carries a request to apply an upload-limit service descriptor to a named domain, as management
 * message type 610. The nested Assembler writes the domain name through BinaryIo and then the
 * descriptor through XmlObjectAssembler. restore reads them back in the same order and rebuilds
 * the message with the session and id it is given. accept hands the message to a Handler. The
 * outer decode and toChars pair builds the display texts once at class initialization, and the
 * Assembler builds its label with its own pair.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetUploadLimitServiceMessage extends ManagerMsg {
  private final String domainName;
  private final UploadLimitServiceDescriptor descriptor;

  public SetUploadLimitServiceMessage(Session session, long id, String domainName, UploadLimitServiceDescriptor descriptor) {
    super(session, id);
    // Both fields are final and checked with Assert.notNull, so the getters and Assembler.store
    // use them without null tests.
    Assert.notNull(domainName);
    this.domainName = domainName;

    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getDomainName() {
    return domainName;
  }

  public UploadLimitServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    // PARAMETERS is a format pattern that gets two arguments, the id first and the domain name
    // second; a changed pattern must keep that order.
    return String.format(PARAMETERS, new Object[]{id, domainName});
  }

  /**
   * Casts the generic handler to this class's Handler, so a handler of any other type causes a
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((SetUploadLimitServiceMessage.Handler) handler).handle(this);
  }

  /**
   * Static initializers run in textual order, so this array must stay above PARAMETERS and NAME,
   * which index into it; moved below them, it would still be null when they read it.
   */
  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars(""))
  };
  private static final String PARAMETERS = texts[0];
  private static final String NAME = texts[1];

  /**
   * toCharArray gives a new array, so decode may change it in place. Only a one-character input is
   * altered, XORed with 0x50; longer inputs pass through unchanged.
   */
  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x50;
    }
    return charArray;
  }

  /**
   * Changes the array in place, XORing each char with a key chosen by index mod 5: index 0 and 5
   * use 54, index 1 uses 32, index 4 uses 80. The interned result means equal texts share one
   * String instance.
   */
  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 54 : (i%5 == 1 ? 32 : (i%5 == 2 ? 4 : (i%5 == 3 ? 13 : 80))));
    }
    return new String(chars).intern();
  }

    public static class Assembler implements ManagerMsgAssembler {

      /**
       * Inside Assembler, the unqualified calls resolve to its own toChars and decode, which
       * shadow the outer ones, so this label uses 0x19 and the keys 126, 112, 102, 51, 25.
       */
      private static final String label = decode(toChars(""));

      public int getMessageType() {
        return 610;
      }

      public Class getMessageClass() {
        return SetUploadLimitServiceMessage.class;
      }

      /**
       * restore must read in this same order: the domain name under label first, then the
       * descriptor.
       */
      public void store(ManagerMsg message, OutputStream out) throws IOException {
        SetUploadLimitServiceMessage setUploadLimitServiceMessage = ((SetUploadLimitServiceMessage) message);
        BinaryIo.writeString(setUploadLimitServiceMessage.getDomainName(), label, out);
        XmlObjectAssembler.store(setUploadLimitServiceMessage.getDescriptor(), out);
      }

      /**
       * The session and id come from the caller and are not read from in; only the two fields come
       * from the stream.
       */
      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {

        String domainName = BinaryIo.readString(in, label);

        // The cast throws ClassCastException if the stream holds an object of another type at this
        // point.
        UploadLimitServiceDescriptor descriptor = (UploadLimitServiceDescriptor) XmlObjectAssembler.restore(in);

        return new SetUploadLimitServiceMessage(session, id, domainName, descriptor);
      }


      private static char [] toChars(String str)
      {
        final char [] charArray = str.toCharArray();
        if (charArray.length == 1) {
          charArray[0] ^= 0x19;
        }
        return charArray;
      }

      private static String decode(char[] content)
      {
        int length = content.length;
        char [] chars = content;
        for (int i = 0; length > i; i++) {
          chars[i] ^= (char)(i%5 == 0 ? 126 : (i%5 == 1 ? 112 : (i%5 == 2 ? 102 : (i%5 == 3 ? 51 : 25))));
        }
        return new String(chars).intern();
      }


    }

    /**
     * Receives the messages that accept dispatches; implementations must be passed to accept as
     * this exact interface.
     */
    public interface Handler extends EventHandler {
      void handle(SetUploadLimitServiceMessage messages);
    }
}
