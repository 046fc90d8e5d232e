package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the extended request (packet 200: request id, then the request name and its data, kept raw).
 */
public class LeadingRequestHandler implements EventHandler2 {
    public int getId() {
        return 200;
    }

    public Class[] getTypes() {
        return new Class[] {ChannelChunk.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        ChannelChunk m = (ChannelChunk) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        out.write(m.getData());
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] rest = readRest(in);
        return new ChannelChunk(session, id, getId(), rest, 0, rest.length);
    }

    private static byte[] readRest(InputStream in) throws IOException {
        byte[] rest = new byte[in.available()];
        int done = 0;
        while (done < rest.length) {
            int count = in.read(rest, done, rest.length - done);
            if (count < 0) break;
            done += count;
        }
        return rest;
    }
}
