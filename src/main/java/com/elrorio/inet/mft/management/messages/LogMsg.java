/*
 * Carries a single non-null log text under a message id. The nested Assembler writes and reads
 * just that one string through BinaryIo with its own key, and accept hands the message to a
 * LogMsg.Handler. The name and parameter text come from a two-entry keys table built at class
 * initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Log message.
 */
public class LogMsg extends ManagerMsg {

    private final String log;

    /**
     * Assert rejects a null log, so getLog never returns null.
     */
    public LogMsg(Session session, long id, String log) {
        super(session, id);
        Assert.notNull(log);
        this.log = log;
    }


    public String getLog() {
        return log;
    }


    @Override
    public String getName() {
        return keys[1];
    }


    @Override
    public String getParametersString() {
        // Reports only keys[0] followed by the id; the log text itself is not included, however
        // long it is.
        return keys[0] + id;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((LogMsg.Handler)handler).handle(this);
    }

    /**
     * getName reads index 1 and getParametersString reads index 0, so the two entries must keep
     * this order.
     */
    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            // Each char is XORed in place with one of five constants picked by its index modulo 5,
            // so index 6 takes the second constant.
            chars[i] ^= ((i % 5) == 0 ? 119 : (i % 5) == 1 ? 78 : (i % 5) == 2 ? 68 : (i % 5) == 3 ? 7 : 127);
        }
        return new String(chars).intern();
    }

    /**
     * Log message assembler.
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Key handed to BinaryIo for both writing and reading the log string, so the two
         * directions agree.
         */
        private static final String key = decodeString(decodeChars(""));


        public int getMessageType() {
            return 71;
        }


        public Class getMessageClass() {
            return LogMsg.class;
        }


        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            // The payload is the log string alone; a message of another type fails the cast with
            // ClassCastException.
            BinaryIo.writeString(((LogMsg)msg).getLog(), key, out);
        }


        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String log = BinaryIo.readString(in, key);
            return new LogMsg(session, id, log);
        }

        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();

            if (chars.length == 1) {
                chars[0] ^= 0x7a;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int i = 0;
            for (int j = chars.length; j > i; i++) {
                chars[i] ^= ((i % 5) == 0 ? 120 : (i % 5) == 1 ? 43 : (i % 5) == 2 ? 87 : (i % 5) == 3 ? 2 : 122);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(LogMsg message);
    }
}
