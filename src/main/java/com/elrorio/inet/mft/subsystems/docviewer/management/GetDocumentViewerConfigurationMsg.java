/*
 * Request message that asks the peer for the document viewer configuration and carries nothing
 * besides its id. Its Assembler ties it to message type 205. store writes no bytes and only checks
 * the message class. restore ignores the stream and rebuilds the message from the session and id.
 * accept passes the message to a Handler. GetDocumentViewerConfigurationRequest sends this message
 * and expects a DocumentViewerConfigurationMsg back.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDocumentViewerConfigurationMsg extends ManagerMsg {

    /**
     * Each call fires a new GetIdRequest on the session and builds the message with the id that
     * request returns.
     */
    public static GetDocumentViewerConfigurationMsg createOutgoing(Session session) {
        return new GetDocumentViewerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * There is no payload, so nothing else is checked or stored.
     */
    public GetDocumentViewerConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return stringTable[1];
    }

    @Override
    public String getParametersString() {
        // The parameter text is the stringTable[0] prefix followed by the numeric id.
        return stringTable[0] + id;
    }

    /**
     * The handler must implement GetDocumentViewerConfigurationMsg.Handler; any other handler
     * makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetDocumentViewerConfigurationMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Index 1 holds the name returned by getName, and index 0 holds the prefix used by
     * getParametersString.
     */
    private static final String[] stringTable = new String[]{
            decode(prepareKey("")),
            decode(prepareKey(""))
    };

    // Applies the single-character key step of the string decoding.
    private static char[] prepareKey(String value) {
        // Input of length one is XORed with 0x7b before decode; other lengths pass through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String decode(char[] chars) {
        // The keys cycle through 8, 95, 1, 65 and 123 by i % 5, so index 5 again uses 8.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Pairs message type 205 with this class. Its own string and key helpers are separate from the
     * outer class's.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 205;
        }

        public Class getMessageClass() {
            return GetDocumentViewerConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream stream) throws IOException {
            // Writes nothing to the stream. It only asserts that the message's runtime class
            // equals getMessageClass exactly, so a subclass instance fails too. The nested
            // stringTable is passed to the assertion as its extra argument.
            Assert.areEqual(getMessageClass(), message.getClass(), stringTable);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The stream is not read, because store writes no bytes for this type.
            return new GetDocumentViewerConfigurationMsg(session, id);
        }

        /**
         * A single string rather than an array, decoded once when the nested class loads.
         */
        private static final String stringTable = decode(prepareKey(""));

        // Applies the single-character key step of the string decoding.
        private static char[] prepareKey(String value) {
            // Input of length one is XORed with 0x61 before decode; other lengths pass through
            // unchanged.
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x61;
            }
            return chars;
        }

        // Decodes an encoded string constant with a five-byte repeating XOR key.
        private static String decode(char[] chars) {
            // The keys cycle through 111, 56, 47, 106 and 97 by i % 5, so index 5 again uses 111.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetDocumentViewerConfigurationMsg message);
    }
}
