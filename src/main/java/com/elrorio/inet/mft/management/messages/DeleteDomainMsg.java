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

/**
 * Represents domain deletion.
 *
 *
 * @see ManagerMsg
 */
public class DeleteDomainMsg extends ManagerMsg {
    /**
     * Creates outgoing message with an id obtained from a <code>GetIdRequest</code>.
     *
     * @param   session     Session with a client.
     * @param   domainName  Name of domain that was deleted
     * @return  Instance of <code>DeleteDomainMsg</code> representing message.
     */
    public static DeleteDomainMsg createOutgoing(Session session, String domainName) {
        return new DeleteDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * Returns domain name that was deleted.
     *
     * @return  Domain name that was deleted.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns message name.
     *
     * @return  Message name.
     */
    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Returns message parameters string.
     *
     * @return  Message parameters string.
     */
    @Override
    public String getParametersString() {
        return strings[1] + id + strings[2] + domainName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg.Handler) handler).handle(this);
    }

    private final String domainName;

    /**
     * Creates instance of <code>DeleteDomainMsg</code>
     *
     * @param   session         Session with a client.
     * @param   id              Message id.
     * @param   domainName      Name of domain that was deleted
     */
    public DeleteDomainMsg(Session session, long id, String domainName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 62;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 62 : (index % 5) > 2 ? 70
                  : (((index % 5) > 1) ? 117 : (((index % 5) > 0) ? 35 : 122));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Represents assembler that may be used to create DeleteDomainMsg.
     *
     *
     * @see ManagerMsgAssembler
     */
    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Returns message type.
         *
         * @return  Message type.
         */
        public int getMessageType() {
            return 33;
        }

        /**
         * Returns message class.
         *
         * @return  Message class.
         */
        public Class getMessageClass() {
            return DeleteDomainMsg.class;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            BinaryIo.writeString(((DeleteDomainMsg) message).getDomainName(), label, outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BinaryIo.readString(inputStream, label);

            return new DeleteDomainMsg(session, id, domainName);
        }

        private static final String label = decode(prepare(""));

        // Applies the single-character key to strings shorter than two characters.
        private static char[] prepare(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 40;
            }
            return chars;
        }

        // Decodes a masked string with a five-value rolling XOR key.
        private static String decode(char[] chars) {
            for (int index = 0, size = chars.length; index < size; index++) {
                chars[index] ^= (index % 5) > 3 ? 40 : (index % 5) > 2 ? 89
                      : (((index % 5) > 1) ? 23 : (((index % 5) > 0) ? 20 : 6));
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteDomainMsg message);
    }
}
