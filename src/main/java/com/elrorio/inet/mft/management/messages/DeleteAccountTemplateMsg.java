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
 * Represents account templates deletion.
 *
 *
 * @see ManagerMsg
 */
public class DeleteAccountTemplateMsg extends ManagerMsg {
    /**
     * Creates outgoing message with an id obtained from a <code>GetIdRequest</code>.
     *
     * @param   session         Session with a client.
     * @param   domainName      Domain name which is associated with templates.
     * @param   templateName    Template name which was deleted.
     * @return  Instance of <code>DeleteAccountTemplateMsg</code> object representing message.
     */
    public static DeleteAccountTemplateMsg createOutgoing(Session session, String domainName, String templateName) {
        return new DeleteAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, templateName);
    }

    /**
     * Creates instance of <code>DeleteAccountTemplateMsg</code>.
     *
     * @param   session         Session with a client.
     * @param   id              Message id.
     * @param   domainName      Domain name which is associated with deleted template.
     * @param   templateName    Deleted template name.
     */
    public DeleteAccountTemplateMsg(Session session, long id, String domainName, String templateName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    /**
     * Returns domain name which is associated with deleted template.
     *
     * @return  Domain name which is associated with deleted template.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns deleted template name.
     *
     * @return  Deleted template name.
     */
    public String getTemplateName() {
        return templateName;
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
        return strings[1] + id + strings[2] + domainName + strings[0] +
              templateName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteAccountTemplateMsg.Handler) handler).handle(this);
    }

    private final String domainName;
    private final String templateName;

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 49 : (index % 5) > 2 ? 21
                  : (((index % 5) > 1) ? 77 : (((index % 5) > 0) ? 116 : 109));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Represents assembler that may be used to create DeleteAccountTemplateMsg.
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
            return 45;
        }

        /**
         * Returns message class.
         *
         * @return  Message class.
         */
        public Class getMessageClass() {
            return DeleteAccountTemplateMsg.class;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            DeleteAccountTemplateMsg msg = (DeleteAccountTemplateMsg) message;

            BinaryIo.writeString(msg.getDomainName(), label, outputStream);
            BinaryIo.writeString(msg.getTemplateName(), label, outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BinaryIo.readString(inputStream, label);
            String templateName = BinaryIo.readString(inputStream, label);

            return new DeleteAccountTemplateMsg(session, id, domainName, templateName);
        }

        private static final String label = decode(prepare(""));

        // Applies the single-character key to strings shorter than two characters.
        private static char[] prepare(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 39;
            }
            return chars;
        }

        // Decodes a masked string with a five-value rolling XOR key.
        private static String decode(char[] chars) {
            for (int index = 0, size = chars.length; index < size; index++) {
                chars[index] ^= (index % 5) > 3 ? 39 : (index % 5) > 2 ? 108
                      : (((index % 5) > 1) ? 33 : (((index % 5) > 0) ? 65 : 11));
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountTemplateMsg message);
    }
}
