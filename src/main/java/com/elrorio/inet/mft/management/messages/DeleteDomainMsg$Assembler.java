package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents assembler that may be used to create DeleteDomainMsg.
 *
 *
 * @see ManagerMsgAssembler
 */
public class DeleteDomainMsg$Assembler implements ManagerMsgAssembler {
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
        BinaryIo.storeString(((DeleteDomainMsg) message).getDomainName(), label, outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BinaryIo.restoreString(inputStream, label);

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
