/*
 * Carries a request to kick an account, identified by domain name and account name, with a flag
 * that also asks for the account to be disabled. Outgoing instances get their id from
 * createOutgoing, while incoming ones are rebuilt by the nested Assembler. The Assembler writes
 * the two strings and then the flag, and reads them back in that same order. accept dispatches to
 * a KickUserMsg.Handler, and the name and parameter text come from a static keys table built once
 * when the class initializes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Kick user message.
 */
public class KickUserMsg extends ManagerMsg {

    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    /**
     * Fires a GetIdRequest on the same session to obtain a new message id before building the
     * message. The constructor takes the id as given, which is how Assembler.restore rebuilds a
     * received message under its original id.
     */
    public static KickUserMsg createOutgoing(
        Session session, String domainName, String accountName, boolean disableAccount) {

        return new KickUserMsg(session, new GetIdRequest(session).fire().getId(),
            domainName, accountName, disableAccount);
    }


    /**
     * Both strings must be non-null, checked by Assert before assignment, so the getters never
     * return null; the flag has no restriction.
     */
    public KickUserMsg(
        Session session, long id, String domainName, String accountName, boolean disableAccount) {

        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }


    public String getDomainName() {
        return domainName;
    }


    public String getAccountName() {
        return accountName;
    }


    public boolean getDisableAccount() {
        return disableAccount;
    }


    @Override
    public String getName() {
        return keys[4];
    }


    @Override
    public String getParametersString() {
        // Joins keys entries 1, 0, 2 and 3 with the id, domain name, account name and flag, in
        // that order. The boolean becomes the text true or false through string concatenation.
        return keys[1] + id + keys[0] + domainName + keys[2] + accountName + keys[3] + disableAccount;
    }

    /**
     * The cast throws ClassCastException if the handler is not a KickUserMsg.Handler, so only
     * handlers of that type may be passed here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((KickUserMsg.Handler)handler).handle(this);
    }

    /**
     * Built once at class initialization, each entry passing through decodeChars and then
     * decodeString. getName and getParametersString index into this array, so the five entries
     * must keep their order.
     */
    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Only a one-character input is changed here, by an XOR with a fixed constant; longer inputs
     * pass through as their char array, leaving all their work to decodeString.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // Each char is XORed in place with one of five constants chosen by its position modulo
            // 5, so positions 0 and 5 share the first constant and position 7 takes the third.
            chars[i] ^= ((i % 5) == 0 ? 20 : (i % 5) == 1 ? 73 : (i % 5) == 2 ? 31 : (i % 5) == 3 ? 125 : 99);
        }
        return new String(chars).intern();
    }

    /**
     * Kick user message assembler.
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * The same key is passed to BinaryIo on both store and restore, so the two directions
         * match. It is built by this nested class's own decode methods, whose constants differ
         * from those of the outer class.
         */
        private static final String key = decodeString(decodeChars(""));


        public int getMessageType() {
            // Fixed type number for this message kind, distinct from the 17, 71, 8 and 6 returned
            // by the other message assemblers here.
            return 150;
        }


        public Class getMessageClass() {
            return KickUserMsg.class;
        }


        /**
         * Writes the domain name, the account name and then the flag, and restore reads them in
         * exactly this order, so reordering either side breaks decoding. A message of any other
         * type fails the cast with ClassCastException.
         */
        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            KickUserMsg m = (KickUserMsg)msg;
            BinaryIo.writeString(m.getDomainName(), key, out);
            BinaryIo.writeString(m.getAccountName(), key, out);
            BooleanValue.writeValue(m.getDisableAccount(), out);
        }


        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, key);
            String accountName = BinaryIo.readString(in, key);
            boolean disableAccount = BooleanValue.readValue(in);
            return new KickUserMsg(session, id, domainName, accountName, disableAccount);
        }

        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();

            if (chars.length == 1) {
                chars[0] ^= 0x15;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int i = 0;
            for (int j = chars.length; j > i; i++) {
                chars[i] ^= ((i % 5) == 0 ? 40 : (i % 5) == 1 ? 70 : (i % 5) == 2 ? 22 : (i % 5) == 3 ? 94 : 21);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(KickUserMsg message);
    }
}
