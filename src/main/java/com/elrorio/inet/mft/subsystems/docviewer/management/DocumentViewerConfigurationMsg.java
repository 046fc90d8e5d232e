/*
 * Management message carrying a whole DocumentViewerConfiguration. It is built either for sending,
 * with an id fetched through GetIdRequest, or for a received message with a known id. Its
 * Assembler ties it to message type 206 and writes or reads the configuration as XML through
 * XmlObjectAssembler. accept passes the message to a Handler.
 * GetDocumentViewerConfigurationRequest waits for this message in reply to its get message.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.XmlObjectAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentViewerConfigurationMsg extends ManagerMsg {

    private final DocumentViewerConfiguration configuration;

    /**
     * Each call fires a new GetIdRequest on the session and builds the message with the id that
     * request returns.
     */
    public static DocumentViewerConfigurationMsg createOutgoing(Session session, DocumentViewerConfiguration configuration) {
        return new DocumentViewerConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public DocumentViewerConfigurationMsg(Session session, long id, DocumentViewerConfiguration configuration) {
        super(session, id);
        // The configuration must not be null, since the Assembler's store passes it on to
        // XmlObjectAssembler.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return stringTable[1];
    }

    @Override
    public String getParametersString() {
        // The parameter text is the stringTable[0] prefix followed by the numeric id; for id 42,
        // 42 is appended after the prefix.
        return stringTable[0] + id;
    }

    /**
     * The handler must implement DocumentViewerConfigurationMsg.Handler; any other handler makes
     * the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DocumentViewerConfigurationMsg.Handler) eventHandler).handle(this);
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
        // Input of length one is XORed with 0x41 before decode; other lengths pass through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String decode(char[] chars) {
        // The keys cycle through 80, 121, 105, 58 and 65 by i % 5, so index 5 again uses 80.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Pairs message type 206 with this class, so a session that registers it can write and rebuild
     * these messages.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 206;
        }

        public Class getMessageClass() {
            return DocumentViewerConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream stream) throws IOException {
            // The cast needs a DocumentViewerConfigurationMsg; any other message throws
            // ClassCastException.
            XmlObjectAssembler.store(((DocumentViewerConfigurationMsg) message).getConfiguration(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The restored object is cast to DocumentViewerConfiguration; XML holding another type
            // throws ClassCastException.
            return new DocumentViewerConfigurationMsg(session, id, (DocumentViewerConfiguration) XmlObjectAssembler.restore(stream));
        }
    }

    public interface Handler extends EventHandler {
        void handle(DocumentViewerConfigurationMsg message);
    }
}
