/*
 * Carries a single FailoverServiceConfiguration as a manager message. It can be created in two
 * ways: createOutgoing, which fetches a new id with a GetIdRequest on the session, or directly
 * with a known id, which is what the Assembler's restore does. store writes the configuration with
 * XmlObjectAssembler, and restore reads one object back and casts it. accept casts the handler to
 * the nested Handler type. The label strings are computed once at class initialisation.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FailoverServiceConfigurationMsg extends ManagerMsg {
    private final FailoverServiceConfiguration configuration;
    /**
     * labels[1] becomes the name and labels[0] is the prefix before the id.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    /**
     * The id comes from a round of GetIdRequest on the same session that the new message is bound
     * to.
     */
    public static FailoverServiceConfigurationMsg createOutgoing(Session session, 
            FailoverServiceConfiguration configuration) {
        return new FailoverServiceConfigurationMsg(session, 
        new GetIdRequest(session).fire().getId(), configuration);
    }

    /**
     * The configuration is checked with Assert.notNull before the final field is set.
     */
    public FailoverServiceConfigurationMsg(Session session, long id,
            FailoverServiceConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + id;
    }

    /**
     * Passing a handler of another type raises ClassCastException at this cast.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((FailoverServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        // The key char is chosen by i % 5, so index 9 (9 % 5 = 4) uses 't', the same char that
        // toXorChars applies.
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? 'w' : i % 5 == 1 ? 'b' : i % 5 == 2 ? 'S' : i % 5 == 3 ? ':' : 't');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            // A one-char constant ends up XORed with 't' here and with 'w' at index 0 of
            // xorDecode.
            if (chars.length == 1)
                chars[0] ^= 't';
        }
        return chars;
    }

    public interface Handler extends EventHandler {
        void handle(FailoverServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 171;
        }

        public Class getMessageClass() {
            return FailoverServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            FailoverServiceConfigurationMsg msg = (FailoverServiceConfigurationMsg) message;
            // Only the configuration is written; the id is not part of what this method writes.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The cast assumes the next object in the stream is the configuration that store
            // wrote.
            FailoverServiceConfiguration v0 = (FailoverServiceConfiguration) XmlObjectAssembler.restore(input);
            return new FailoverServiceConfigurationMsg(session, id, v0);
        }
    }
}
