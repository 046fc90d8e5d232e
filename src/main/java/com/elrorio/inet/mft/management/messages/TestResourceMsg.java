/*
 * A manager message that carries a ResourceDescriptor, registered under message type 62. Outgoing
 * messages take their id from a fired GetIdRequest. The nested Assembler writes the descriptor as
 * XML on store and reads it back on restore, using the session and id handed in by its caller.
 * accept hands the message to handlers that implement the nested Handler interface. Unlike the
 * sibling service messages, strings[0] holds the name and strings[1] holds the parameters prefix.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestResourceMsg extends ManagerMsg {

   /**
    * A GetIdRequest is fired on each call, and its id becomes the message id.
    */
   public static TestResourceMsg createOutgoing(Session session, ResourceDescriptor descriptor) {
      return new TestResourceMsg(session, (new GetIdRequest(session)).fire().getId(), descriptor);
   }

   /**
    * Rejects a null descriptor by assertion. Both createOutgoing and Assembler.restore go through
    * this constructor.
    */
   public TestResourceMsg(Session session, long id, ResourceDescriptor descriptor) {
      super(session, id);
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }

   public ResourceDescriptor getDescriptor() {
      return this.descriptor;
   }

   public String getName() {
      return strings[0];
   }

   /**
    * The id is appended to strings[1]. For example, an id of 3 gives that prefix followed by "3".
    */
   public String getParametersString() {
      return strings[1] + this.id;
   }

   /**
    * The cast throws ClassCastException for a handler that does not implement
    * TestResourceMsg.Handler.
    */
   protected void accept(EventHandler handler) {
      ((TestResourceMsg.Handler)handler).handle(this);
   }

   private final ResourceDescriptor descriptor;

   private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      // Only one-character strings get the extra XOR with 86.
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 86);
      }

      return chars;
   }

   // Decodes the XOR-obfuscated string constants.
   private static String decode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         // The key cycles with period five. For example, index 5 wraps to case 0 and uses 77.
         switch(i % 5) {
         case 0:
            key = 77;
            break;
         case 1:
            key = 46;
            break;
         case 2:
            key = 19;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 86;
         }
         chars[i] = (char)(c ^ key);
      }

      return (new String(chars)).intern();
   }

    public interface Handler extends EventHandler {
        void handle(TestResourceMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 62;
        }

        public Class getMessageClass() {
            return TestResourceMsg.class;
        }

        /**
         * Only the descriptor goes onto the stream, and restore expects the same single object.
         */
        public void store(ManagerMsg message, OutputStream output) throws IOException {
            TestResourceMsg msg = (TestResourceMsg) message;
            XmlObjectAssembler.store(msg.getDescriptor(), output);
        }

        /**
         * Reads one XML object and requires it to be a ResourceDescriptor. The id and session come
         * from the caller.
         */
        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            ResourceDescriptor v0 = (ResourceDescriptor) XmlObjectAssembler.restore(input);
            return new TestResourceMsg(session, id, v0);
        }
    }
}
