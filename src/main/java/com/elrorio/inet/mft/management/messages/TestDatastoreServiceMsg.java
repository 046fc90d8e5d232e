/*
 * A manager message that carries one ServiceDescriptor and an id taken from the session. Outgoing
 * instances get their id by firing a GetIdRequest. Incoming instances are rebuilt by the nested
 * Assembler, which takes the session and id from its caller and reads the descriptor from the
 * stream through XmlObjectAssembler. Delivery goes through accept, which casts the handler to the
 * nested Handler interface. The Assembler registers the class as message type 121, and its store
 * and restore each handle exactly one XML-serialized descriptor, so the two must stay symmetric.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestDatastoreServiceMsg extends ManagerMsg {

   /**
    * Fires a GetIdRequest on the session and uses the id it returns, so each call costs one id
    * request before the message exists.
    */
   public static TestDatastoreServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor) {
      return new TestDatastoreServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
   }

   /**
    * Shared by createOutgoing and Assembler.restore. A null descriptor fails the assertion, so no
    * instance ever holds a null descriptor.
    */
   public TestDatastoreServiceMsg(Session session, long id, ServiceDescriptor descriptor) {
      super(session, id);
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }

   public ServiceDescriptor getDescriptor() {
      return this.descriptor;
   }

   /**
    * A handler that does not implement TestDatastoreServiceMsg.Handler makes the cast throw
    * ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((TestDatastoreServiceMsg.Handler)handler).handle(this);
   }

   public String getName() {
      return strings[1];
   }

   /**
    * Appends the id to a fixed prefix held in strings[0]. For example, an id of 42 yields that
    * prefix followed by "42".
    */
   public String getParametersString() {
      return strings[0] + this.id;
   }

   private final ServiceDescriptor descriptor;


   /**
    * Built once when the class loads. Index 0 is the parameters prefix and index 1 is the name.
    */
   private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

   private static char[] toChars(String s) {
      // Only a one-character input is XORed with 24 here. Empty and longer inputs pass to decode
      // unchanged.
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 24);
      }

      return chars;
   }

   // Decodes the XOR-obfuscated string constants.
   private static String decode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         // The key repeats every five positions. Index 0 uses 40 and index 6 uses 12, because 6 %
         // 5 = 1.
         switch(i % 5) {
         case 0:
            key = 40;
            break;
         case 1:
            key = 12;
            break;
         case 2:
            key = 99;
            break;
         case 3:
            key = 76;
            break;
         default:
            key = 24;
         }
         chars[i] = (char)(c ^ key);
      }

      // Interning makes equal results share one String instance.
      return (new String(chars)).intern();
   }

    public interface Handler extends EventHandler {
        void handle(TestDatastoreServiceMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 121;
        }

        public Class getMessageClass() {
            return TestDatastoreServiceMsg.class;
        }

        /**
         * Writes only the descriptor, because restore receives the session and id from its caller.
         */
        public void store(ManagerMsg message, OutputStream output) throws IOException {
            TestDatastoreServiceMsg msg = (TestDatastoreServiceMsg) message;
            XmlObjectAssembler.store(msg.getDescriptor(), output);
        }

        /**
         * Reads one object and casts it. A stream holding any other type fails with
         * ClassCastException before a message is built.
         */
        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            ServiceDescriptor v0 = (ServiceDescriptor) XmlObjectAssembler.restore(input);
            return new TestDatastoreServiceMsg(session, id, v0);
        }
    }
}
