/*
 * Carries an array of DomainDescriptor objects as a manager message. The constructor keeps the
 * array after the session and id go to ManagerMsg. accept dispatches to DomainsMsg.Handler. The
 * nested Assembler round-trips the array through XmlObjectAssembler and passes the given session
 * and id back into the constructor. Label strings are produced once at class load by toXorChars
 * followed by xorDecode.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainsMsg extends ManagerMsg {
    private final DomainDescriptor[] descriptors;
    /**
     * The order matters: labels[0] is the name returned by getName, and labels[1] is the prefix
     * placed before the id in getParametersString.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    public DomainsMsg(Session session, long id, DomainDescriptor[] descriptors) {
        super(session, id);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    /**
     * The field's array is returned directly, so callers share it with the message.
     */
    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + id;
    }

    /**
     * The cast succeeds only for handlers that implement DomainsMsg.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DomainsMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        // The key repeats every five chars; index 6 gives 6 % 5 = 1 and is XORed with 'l'.
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? 'K' : i % 5 == 1 ? 'l' : i % 5 == 2 ? '!' : i % 5 == 3 ? 'C' : '1');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            // A one-char constant is XORed with '1' here and again with 'K' at index 0 in
            // xorDecode.
            if (chars.length == 1)
                chars[0] ^= '1';
        }
        return chars;
    }

    public interface Handler extends EventHandler {
        void handle(DomainsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 31;
        }

        public Class getMessageClass() {
            return DomainsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            DomainsMsg msg = (DomainsMsg) message;
            XmlObjectAssembler.store(msg.getDescriptors(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // This reads back exactly one object, matching the single store call above.
            DomainDescriptor[] v0 = (DomainDescriptor[]) XmlObjectAssembler.restore(input);
            return new DomainsMsg(session, id, v0);
        }
    }
}
