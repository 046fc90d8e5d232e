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
 * Represents accounts deletion.
 *
 *
 * @see ManagerMsg
 */
public class DeleteAccountMsg extends ManagerMsg {
    /**
     * Creates outgoing message with an id obtained from a <code>GetIdRequest</code>.
     *
     * @param   session     Session with a client.
     * @param   domainName  Domains name which accounts was deleted.
     * @param   accountName Account's name which was deleted.
     * @return  Instance of <code>DeleteAccountMsg</code> representing message.
     */
    public static DeleteAccountMsg createOutgoing(Session session, String domainName, String accountName) {
        return new DeleteAccountMsg(session, new GetIdRequest(session).fire().getId(), domainName, accountName);
    }

    /**
     * Returns domain name which accounts was deleted.
     *
     * @return  Domain name which accounts was deleted.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns account's name which was deleted.
     *
     * @return  Account's name which was deleted.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Returns message name.
     *
     * @return  Message name.
     */
    @Override
    public String getName() {
        return strings[3];
    }

    /**
     * Returns message parameters string.
     *
     * @return  Message parameters string.
     */
    @Override
    public String getParametersString() {
        return strings[2] + id + strings[0] + domainName + strings[1] +
              accountName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteAccountMsg.Handler) handler).handle(this);
    }

    private final String domainName;
    private final String accountName;

    /**
     * Creates instance of <code>DeleteAccountMsg</code>.
     *
     * @param   session     Session with a client.
     * @param   id          Message id.
     * @param   domainName  Domain name which accounts was deleted.
     * @param   accountName Account's name which was deleted.
     */
    public DeleteAccountMsg(Session session, long id, String domainName, String accountName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 93;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 93 : (index % 5) > 2 ? 11
                  : (((index % 5) > 1) ? 38 : (((index % 5) > 0) ? 15 : 53));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Represents assembler that may be used to create DeleteAccountMsg.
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
            return 43;
        }

        /**
         * Returns message class.
         *
         * @return  Message class.
         */
        public Class getMessageClass() {
            return DeleteAccountMsg.class;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            DeleteAccountMsg msg = (DeleteAccountMsg) message;

            BinaryIo.writeString(msg.getDomainName(), label, outputStream);
            BinaryIo.writeString(msg.getAccountName(), label, outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BinaryIo.readString(inputStream, label);
            String accountName = BinaryIo.readString(inputStream, label);

            return new DeleteAccountMsg(session, id, domainName, accountName);
        }

        private static final String label = decode(prepare(""));

        // Applies the single-character key to strings shorter than two characters.
        private static char[] prepare(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 27;
            }
            return chars;
        }

        // Decodes a masked string with a five-value rolling XOR key.
        private static String decode(char[] chars) {
            for (int index = 0, size = chars.length; index < size; index++) {
                chars[index] ^= (index % 5) > 3 ? 27 : (index % 5) > 2 ? 29
                      : (((index % 5) > 1) ? 46 : (((index % 5) > 0) ? 34 : 11));
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountMsg message);
    }
}
