package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXINIT: cookie, the ten algorithm name-lists, first-kex-packet-follows and the reserved word.
 */
public class HandshakeCodec implements ExchangeMethod {
    public int getId() {
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[] {MultiKeyCommand.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        MultiKeyCommand m = (MultiKeyCommand) message;
        out.write(m.getPrimaryKey());
        BinaryIo.writeBytes(m.getSecondaryKey(), out);
        BinaryIo.writeBytes(m.getThirdKey(), out);
        BinaryIo.writeBytes(m.getFourthKey(), out);
        BinaryIo.writeBytes(m.getFifthKey(), out);
        BinaryIo.writeBytes(m.getSixthKey(), out);
        BinaryIo.writeBytes(m.getSeventhKey(), out);
        BinaryIo.writeBytes(m.getEighthKey(), out);
        BinaryIo.writeBytes(m.getNinthKey(), out);
        BinaryIo.writeBytes(m.getTenthKey(), out);
        BinaryIo.writeBytes(m.getEleventhKey(), out);
        BooleanValue.writeValue(m.isEnabled(), out);
        UnsignedInt.writeUnsignedInt(m.getTimestamp(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        byte[] cookie = new byte[MultiKeyCommand.KEY_LENGTH];
        com.elrorio.inet.io.StreamReader.readFully(cookie, in);
        byte[][] lists = new byte[10][];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = BinaryIo.readBytes(in);
        }
        boolean follows = BooleanValue.readValue(in);
        return new MultiKeyCommand(session, cookie, lists[0], lists[1], lists[2], lists[3], lists[4], lists[5],
                lists[6], lists[7], lists[8], lists[9], follows, UnsignedInt.readUnsignedInt(in));
    }
}
