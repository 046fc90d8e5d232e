/*
 * A manager message, type 11, that bundles a WebConfiguration with default cipher names, login
 * resource property sets and logo bytes. There is no createOutgoing, so callers must supply the id
 * themselves. All four values are asserted non-null on construction. The nested Assembler writes
 * them as four consecutive XML objects through XmlObjectAssembler and reads them back in the same
 * order. Reordering either side would make restore cast the wrong object and fail.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationMsg extends ManagerMsg {

   /**
    * Each argument is asserted non-null before it is stored. The arrays are kept as passed, with
    * no copy.
    */
   public WebConfigurationMsg(Session session, long id, WebConfiguration configuration, String[] defaultCiphers, TaggedProperties[] loginResources, byte[] logo) {
      super(session, id);
      Assert.notNull(configuration);
      this.configuration = configuration;
      Assert.notNull(defaultCiphers);
      this.defaultCiphers = defaultCiphers;
      Assert.notNull(loginResources);
      this.loginResources = loginResources;
      Assert.notNull(logo);
      this.logo = logo;
   }

   public WebConfiguration getConfiguration() {
      return this.configuration;
   }

   /**
    * Returns the stored array itself, so a caller that changes its elements changes the message.
    */
   public String[] getDefaultCiphers() {
      return this.defaultCiphers;
   }

   public TaggedProperties[] getLoginResources() {
      return this.loginResources;
   }

   /**
    * The same array reference that was passed to the constructor.
    */
   public byte[] getLogo() {
      return this.logo;
   }

   public String getName() {
      return strings[1];
   }

   /**
    * Concatenates the prefix in strings[0] with the id. For example, an id of 10 gives that prefix
    * plus "10".
    */
   public String getParametersString() {
      return strings[0] + this.id;
   }

   /**
    * A handler without WebConfigurationMsg.Handler fails the cast with ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((WebConfigurationMsg.Handler)handler).handle(this);
   }

   private final WebConfiguration configuration;
   private final String[] defaultCiphers;
   private final TaggedProperties[] loginResources;
   private final byte[] logo;

   private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      // Only a one-character input is XORed with 8 here.
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 8);
      }

      return chars;
   }

   // Decodes the XOR-obfuscated string constants.
   private static String decode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         // Index 8 selects 8 % 5 = 3, so its char is XORed with 2.
         switch(i % 5) {
         case 0:
            key = 83;
            break;
         case 1:
            key = 97;
            break;
         case 2:
            key = 30;
            break;
         case 3:
            key = 2;
            break;
         default:
            key = 8;
         }
         chars[i] = (char)(c ^ key);
      }

      return (new String(chars)).intern();
   }

    public interface Handler extends EventHandler {
        void handle(WebConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 11;
        }

        public Class getMessageClass() {
            return WebConfigurationMsg.class;
        }

        /**
         * The write order is configuration, ciphers, login resources, then logo. restore depends
         * on exactly this sequence.
         */
        public void store(ManagerMsg message, OutputStream output) throws IOException {
            WebConfigurationMsg msg = (WebConfigurationMsg) message;
            XmlObjectAssembler.store(msg.getConfiguration(), output);
            XmlObjectAssembler.store(msg.getDefaultCiphers(), output);
            XmlObjectAssembler.store(msg.getLoginResources(), output);
            XmlObjectAssembler.store(msg.getLogo(), output);
        }

        /**
         * Reads the four objects in the order store wrote them. Each cast fails with
         * ClassCastException if the stream was written in another order.
         */
        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            WebConfiguration v0 = (WebConfiguration) XmlObjectAssembler.restore(input);
            String[] v1 = (String[]) XmlObjectAssembler.restore(input);
            TaggedProperties[] v2 = (TaggedProperties[]) XmlObjectAssembler.restore(input);
            byte[] v3 = (byte[]) XmlObjectAssembler.restore(input);
            return new WebConfigurationMsg(session, id, v0, v1, v2, v3);
        }
    }
}
