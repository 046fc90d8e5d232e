/*
 * Represents a quit message with no payload beyond its id. createOutgoing fires a GetIdRequest on
 * the session to obtain the id, while the Assembler rebuilds incoming instances from the id alone.
 * On the wire, store only checks the message's class and writes nothing, and restore reads
 * nothing. accept hands the message to a QuitMsg.Handler.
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

public class QuitMsg extends ManagerMsg {

    /**
     * The id comes from a GetIdRequest fired on the same session. Call the constructor directly
     * only when an id is already known, as restore does.
     */
    public static QuitMsg createOutgoing(Session session) {
        return new QuitMsg(session, new GetIdRequest(session).fire().getId());
    }


    public QuitMsg(Session session, long id) {
        super(session, id);
    }


    @Override
    public String getName() {
        return keys[0];
    }


    @Override
    public String getParametersString() {
        // The text is keys[1] followed by the id. Unlike LogMsg, LicenseMsg and
        // ManagerConfigurationMsg, getName here uses index 0 and the parameter text uses index 1.
        return keys[1] + id;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((QuitMsg.Handler)handler).handle(this);
    }

    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 2 : (i % 5) == 1 ? 78 : (i % 5) == 2 ? 54 : (i % 5) == 3 ? 34 : 24);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String key = decodeString(decodeChars(""));


        public int getMessageType() {
            return 6;
        }


        public Class getMessageClass() {
            return QuitMsg.class;
        }


        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            // Writes no bytes. It only asserts, through Assert.areEqual with key as the third
            // argument, that the runtime class of msg matches getMessageClass().
            Assert.areEqual(getMessageClass(), msg.getClass(), key);
        }


        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Consumes nothing from the stream, matching store, which writes nothing.
            return new QuitMsg(session, id);
        }

        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();

            if (chars.length == 1) {
                chars[0] ^= 0x4e;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int i = 0;
            for (int j = chars.length; j > i; i++) {
                chars[i] ^= ((i % 5) == 0 ? 61 : (i % 5) == 1 ? 107 : (i % 5) == 2 ? 125 : (i % 5) == 3 ? 46 : 78);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(QuitMsg message);
    }
}
