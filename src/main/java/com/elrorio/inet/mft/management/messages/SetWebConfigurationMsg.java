/*
 * Carries a web configuration, an array of tagged resource property sets and raw logo bytes as
 * management message type 12. createOutgoing gives new messages an id from a GetIdRequest fired on
 * the session. The Assembler rebuilds received messages with the id it is passed. It writes the
 * three values through XmlObjectAssembler as configuration, resources and then logo, and restore
 * reads and casts them in that order. accept routes the message to a Handler, and the name and
 * parameter texts are decoded when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class SetWebConfigurationMsg extends ManagerMsg {
  private final WebConfiguration configuration;
  private final TaggedProperties [] resources;
  private final byte [] logoData;

  /**
   * Each call fires a new GetIdRequest on the session and uses the id it returns before the
   * message is built.
   */
  public static SetWebConfigurationMsg createOutgoing(Session session, WebConfiguration configuration, TaggedProperties [] resources, byte [] logoData) {
    return new SetWebConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, resources, logoData);
  }

  public SetWebConfigurationMsg(Session session, long id, WebConfiguration configuration, TaggedProperties [] resources, byte [] logoData) {
    super(session, id);

    Assert.notNull(configuration);
    this.configuration = configuration;

    // The arrays are stored by reference and not copied; getResources and getLogoData return these
    // same arrays, so a caller's changes to them show in the message.
    Assert.notNull(resources);
    this.resources = resources;

    Assert.notNull(logoData);
    this.logoData = logoData;
  }

  public WebConfiguration getConfiguration() {
    return configuration;
  }

  public TaggedProperties[] getResources() {
    return resources;
  }

  public byte[] getLogoData() {
    return logoData;
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    // Plain concatenation, so the id's decimal digits are appended directly to the decoded prefix.
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((SetWebConfigurationMsg.Handler) handler).handle(this);
  }

  /**
   * Here index 0 is NAME and index 1 is PARAMETERS, the reverse of SetUploadLimitServiceMessage.
   * The array must stay above both fields because static initializers run in textual order.
   */
  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  private static final String NAME = texts[0];
  private static final String PARAMETERS = texts[1];

  /**
   * Only a one-character input is changed, XORed with 0x61. decode then XORs index 0 with 66, so
   * such a character ends up XORed with both values.
   */
  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x61;
    }
    return charArray;
  }

  /**
   * XORs in place with keys 66, 118, 100, 64, 97 picked by index mod 5; index 6 wraps to 118.
   */
  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 66 : (i%5 == 1 ? 118 : (i%5 == 2 ? 100 : (i%5 == 3 ? 64 : 97))));
    }
    return new String(chars).intern();
  }

    public interface Handler extends EventHandler {
        void handle(SetWebConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 12;
        }

        public Class getMessageClass() {
            return SetWebConfigurationMsg.class;
        }

        /**
         * Write order is configuration, resources, logo data; restore depends on exactly this
         * sequence.
         */
        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetWebConfigurationMsg msg = (SetWebConfigurationMsg) message;
            XmlObjectAssembler.store(msg.getConfiguration(), output);
            XmlObjectAssembler.store(msg.getResources(), output);
            XmlObjectAssembler.store(msg.getLogoData(), output);
        }

        /**
         * Each restored value is cast to the type expected at its position. All three then pass
         * through the constructor's Assert.notNull checks.
         */
        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            WebConfiguration v0 = (WebConfiguration) XmlObjectAssembler.restore(input);
            TaggedProperties[] v1 = (TaggedProperties[]) XmlObjectAssembler.restore(input);
            byte[] v2 = (byte[]) XmlObjectAssembler.restore(input);
            return new SetWebConfigurationMsg(session, id, v0, v1, v2);
        }
    }
}
