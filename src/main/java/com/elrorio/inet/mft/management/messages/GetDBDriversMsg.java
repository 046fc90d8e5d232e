/*
 * Requests the list of database drivers and carries no data beyond the session and id held by
 * ManagerMsg. createOutgoing gets a fresh id from a GetIdRequest, and the Assembler's restore uses
 * the id it is given. store writes no bytes and only checks the message's class, and restore reads
 * nothing from the stream, so the encoded body is empty. accept dispatches to the nested Handler.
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

public class GetDBDriversMsg extends ManagerMsg {
    /**
     * getName uses labels[0], and getParametersString places labels[1] before the id.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    /**
     * The only thing an outgoing request needs is a new id from the session.
     */
    public static GetDBDriversMsg createOutgoing(Session session) {
        return new GetDBDriversMsg(session, 
        new GetIdRequest(session).fire().getId());
    }

    /**
     * There are no fields to check, so the constructor only passes the session and id to
     * ManagerMsg.
     */
    public GetDBDriversMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetDBDriversMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? '2' : i % 5 == 1 ? '\020' : i % 5 == 2 ? '^' : i % 5 == 3 ? '\006' : 'p');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            if (chars.length == 1)
                chars[0] ^= 'p';
        }
        return chars;
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * This key is built with the Assembler's own helpers below, which shadow the outer ones,
         * and it serves only as the third argument to Assert.areEqual in store.
         */
        private static final String key = xorDecode(toXorChars(""));

        public int getMessageType() {
            return '\022';
        }

        public Class getMessageClass() {
            return GetDBDriversMsg.class;
        }


        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // Nothing is written to out; the method only compares the message's runtime class with
            // GetDBDriversMsg.class through Assert.areEqual.
            Assert.areEqual(getMessageClass(), message.getClass(), key);
        }


        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            // The input stream is never read, which matches the empty body that store produces.
            return new GetDBDriversMsg(session, id);
        }

        // Converts the encoded constant to chars; single-char constants get an extra XOR.
        private static char[] toXorChars(String string) {
            char[] chars = string.toCharArray();
            {
                if (chars.length == 1)
                    chars[0] ^= '\020';
            }
            return chars;
        }

        // Decodes an obfuscated string constant with a repeating five-char XOR key.
        private static String xorDecode(char[] chars) {
            char[] buffer = chars;
            int length = chars.length;
            // XOR runs in place at key position i % 5; index 4 uses '\020', the same char
            // toXorChars applies to one-char constants.
            for (int i = 0; i < length; i++)
                buffer[i] ^= (i % 5 == 0 ? '8' : i % 5 == 1 ? 'f' : i % 5 == 2 ? '}' : i % 5 == 3 ? 'G' : '\020');
            return new String(buffer).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetDBDriversMsg message);
    }
}
