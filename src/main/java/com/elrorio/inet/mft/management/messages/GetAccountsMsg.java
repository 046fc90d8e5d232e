/*
 * Requests the accounts of one domain, named by a string. The message is created either through
 * createOutgoing, which gets a new id from a GetIdRequest, or with an explicit id, as the
 * Assembler does on restore. The Assembler's store and restore move the domain name through
 * BinaryIo.writeString and readString, passing the same key each time. accept casts the handler to
 * GetAccountsMsg.Handler. The labels and the Assembler's key are built at class initialisation by
 * separate pairs of decoding helpers.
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

public class GetAccountsMsg extends ManagerMsg {
    private final String domainName;
    /**
     * labels[0] is returned by getName, and labels[1] is prepended to the id by
     * getParametersString.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    /**
     * The id request is fired before construction, so a failure there stops the message from being
     * created.
     */
    public static GetAccountsMsg createOutgoing(Session session, String domainName) {
        return new GetAccountsMsg(session, 
        new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * The domain name is passed to Assert.notNull before it is stored, so the field holds whatever
     * value passed that check.
     */
    public GetAccountsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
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
        ((GetAccountsMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? 'j' : i % 5 == 1 ? 'n' : i % 5 == 2 ? 'r' : i % 5 == 3 ? '\006' : '!');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            if (chars.length == 1)
                chars[0] ^= '!';
        }
        return chars;
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Because Assembler declares its own static toXorChars and xorDecode, this key uses the
         * '@'-based helpers below rather than the outer class's.
         */
        private static final String key = xorDecode(toXorChars(""));

        public int getMessageType() {
            // The message type is this char literal widened to int.
            return '(';
        }

        public Class getMessageClass() {
            return GetAccountsMsg.class;
        }


        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // The payload is only the domain name, written with the Assembler's key.
            BinaryIo.writeString(((GetAccountsMsg) message).getDomainName(),
                    key, out);
        }


        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            // This must mirror store: one string read with the same key.
            String domainName = BinaryIo.readString(in, key);
            return new GetAccountsMsg(session, id, domainName);
        }

        // Converts the encoded constant to chars; single-char constants get an extra XOR.
        private static char[] toXorChars(String string) {
            char[] chars = string.toCharArray();
            {
                if (chars.length == 1)
                    chars[0] ^= '@';
            }
            return chars;
        }

        // Decodes an obfuscated string constant with a repeating five-char XOR key.
        private static String xorDecode(char[] chars) {
            char[] buffer = chars;
            int length = chars.length;
            // The key char repeats every five positions; index 8 gives 8 % 5 = 3 and uses 'p'.
            for (int i = 0; i < length; i++)
                buffer[i] ^= (i % 5 == 0 ? '\033' : i % 5 == 1 ? '8' : i % 5 == 2 ? 'Y' : i % 5 == 3 ? 'p' : '@');
            return new String(buffer).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetAccountsMsg message);
    }
}
