package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the names reply (packet 104: request id, count, then each name, long name and attributes).
 */
public class ItemArrayCodec implements EventHandler2 {
    public int getId() {
        return 104;
    }

    public Class[] getTypes() {
        return new Class[] {ItemArrayEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        ItemArrayEvent m = (ItemArrayEvent) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        EncodedFileName[] items = m.getItems();
        UnsignedInt.writeInt(items.length, out);
        for (int i = 0; i < items.length; i++) {
            BinaryIo.writeBytes(items[i].getNameBytes(), out);
            BinaryIo.writeBytes(items[i].getFormatBytes(), out);
            AttributesIo.write(items[i].getFileInfo(), out);
        }
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        EncodedFileName[] items = new EncodedFileName[UnsignedInt.readIntValue(in)];
        for (int i = 0; i < items.length; i++) {
            byte[] name = BinaryIo.readBytes(in);
            byte[] longName = BinaryIo.readBytes(in);
            items[i] = new EncodedFileName(name, longName, AttributesIo.read(in));
        }
        return new ItemArrayEvent(session, id, items);
    }
}
