/*
 * Carries a FailoverServiceConfiguration as a management message and converts it to and from a
 * byte stream. createOutgoing gets a fresh id through GetIdRequest before it builds the message.
 * Assembler.restore rebuilds a message from an id and a stream that the caller supplies.
 * Assembler.store writes only the configuration, with XmlObjectAssembler, and restore reads it
 * back the same way. accept passes the message to a Handler, and getName and getParametersString
 * read a two-entry string table that is built when the class is first initialized.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetFailoverServiceConfigurationMsg extends ManagerMsg {
    private final FailoverServiceConfiguration configuration;

    public static SetFailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
        // Every call fires a new GetIdRequest on the same session, so the id comes from that
        // request and never from the caller.
        return new SetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public SetFailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
        super(session, id);

        // Assert.notNull checks the configuration before it is stored, so getConfiguration and
        // Assembler.store can use the field without a null check of their own.
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Appends the id to the first table entry; an id of 42 gives that entry followed by "42".
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Built once during class initialization; getParametersString uses entry 0 and getName uses
     * entry 1.
     */
    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    // First step of decoding the obfuscated string constants
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR, and longer or empty input comes back
            // unchanged; the array is a fresh copy from toCharArray, so the source String is not
            // touched.
            chars[0] = (char) (chars[0] ^ 0x10);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            // The choice repeats every five characters, and 16 is left for position 4: index 9
            // gives 9 % 5 = 4 and keeps 16, while index 7 gives 2 and uses 121.
            int k1 = 16;
            if (key == 1) {
                k1 = 8;
            } else if (key == 2) {
                k1 = 121;
            } else if (key == 0) {
                k1 = 31;
            } else if (key == 3) {
                k1 = 70;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        // Interning makes equal results share one String instance.
        return new String(input).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SetFailoverServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 172;
        }

        public Class getMessageClass() {
            return SetFailoverServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetFailoverServiceConfigurationMsg msg = (SetFailoverServiceConfigurationMsg) message;
            // Only the configuration goes into the payload, which is why restore takes the id as a
            // separate parameter.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The cast assumes the next object in the stream is a FailoverServiceConfiguration;
            // any other restored type throws ClassCastException.
            FailoverServiceConfiguration v0 = (FailoverServiceConfiguration) XmlObjectAssembler.restore(input);
            return new SetFailoverServiceConfigurationMsg(session, id, v0);
        }
    }
}
