package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the data reply (packet 103: request id, data).
 */
public class DataReplyHandler implements EventHandler2 {
    public int getId() {
        return 103;
    }

    public Class[] getTypes() {
        return new Class[] {DataBlock.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        DataBlock m = (DataBlock) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        DataBlock block = new DataBlock(session, BinaryIo.readBytes(in));
        block.setSequenceNo(id);
        return block;
    }
}
