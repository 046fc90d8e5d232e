/*
 * Requests the access rules of one domain, identified by its name. createOutgoing gets a new id
 * through a GetIdRequest, and the constructor keeps the domain name after Assert.notNull checks
 * it. The nested Assembler writes and reads that name with BinaryIo using its own key string, so
 * both directions must use the same key. accept dispatches to the nested Handler.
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

public class GetAccessRulesMsg extends ManagerMsg {
    private final String domainName;
    /**
     * getName reads labels[1] and getParametersString reads labels[0]; reordering the entries
     * swaps those outputs.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    /**
     * The id is fetched from the session before the message exists, so each outgoing request gets
     * a fresh id.
     */
    public static GetAccessRulesMsg createOutgoing(Session session, String domainName) {
        return new GetAccessRulesMsg(session, 
        new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * This constructor is also called from the Assembler's restore with the id found in the
     * stream.
     */
    public GetAccessRulesMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetAccessRulesMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? '[' : i % 5 == 1 ? 'y' : i % 5 == 2 ? '\n' : i % 5 == 3 ? '1' : 'v');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            if (chars.length == 1)
                chars[0] ^= 'v';
        }
        return chars;
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Within Assembler, the calls resolve to Assembler's own toXorChars and xorDecode, which
         * shadow the outer ones, so this key is built with the key chars defined below.
         */
        private static final String key = xorDecode(toXorChars(""));

        public int getMessageType() {
            // The char literal is widened to its int code as the message type.
            return 'Z';
        }

        public Class getMessageClass() {
            return GetAccessRulesMsg.class;
        }


        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // The domain name is the whole payload, and it is written with key as the second
            // argument.
            BinaryIo.writeString(((GetAccessRulesMsg) message).getDomainName(),
                    key, out);
        }


        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            // It reads with the same key that store writes with, so the two must stay paired.
            String domainName = BinaryIo.readString(in, key);
            return new GetAccessRulesMsg(session, id, domainName);
        }

        // Converts the encoded constant to chars; single-char constants get an extra XOR.
        private static char[] toXorChars(String string) {
            char[] chars = string.toCharArray();
            {
                if (chars.length == 1)
                    chars[0] ^= '\177';
            }
            return chars;
        }

        // Decodes an obfuscated string constant with a repeating five-char XOR key.
        private static String xorDecode(char[] chars) {
            char[] buffer = chars;
            int length = chars.length;
            // These key chars differ from the outer class's; index 5 wraps to position 0 and uses
            // '}'.
            for (int i = 0; i < length; i++)
                buffer[i] ^= (i % 5 == 0 ? '}' : i % 5 == 1 ? '\037' : i % 5 == 2 ? '\'' : i % 5 == 3 ? '|' : '\177');
            return new String(buffer).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetAccessRulesMsg message);
    }
}
