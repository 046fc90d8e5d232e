package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents assembler that may be used to create DeleteAccountMsg.
 *
 *
 * @see ManagerMsgAssembler
 */
public class DeleteAccountMsg$Assembler implements ManagerMsgAssembler {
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

        BinaryIo.storeString(msg.getDomainName(), label, outputStream);
        BinaryIo.storeString(msg.getAccountName(), label, outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BinaryIo.restoreString(inputStream, label);
        String accountName = BinaryIo.restoreString(inputStream, label);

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
