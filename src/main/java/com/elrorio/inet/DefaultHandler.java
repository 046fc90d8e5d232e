package com.elrorio.inet;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the version reply (packet 2: the version, then the name and
 * data of each extension).
 */
public class DefaultHandler implements EventHandler2 {
    private static final String ENCODING = "UTF-8";

    public int getId() {
        return 2;
    }

    public Class[] getTypes() {
        return new Class[] {ParameterMapMessage.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        ParameterMapMessage m = (ParameterMapMessage) message;
        UnsignedInt.writeInt(m.getCount(), out);
        for (Iterator it = m.getMap().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            BinaryIo.writeString(String.valueOf(entry.getKey()), ENCODING, out);
            BinaryIo.writeString(String.valueOf(entry.getValue()), ENCODING, out);
        }
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        int version = UnsignedInt.readIntValue(in);
        Map extensions = new LinkedHashMap();
        while (in.available() > 0) {
            String name = BinaryIo.readString(in, ENCODING);
            extensions.put(name, BinaryIo.readString(in, ENCODING));
        }
        return new ParameterMapMessage(session, version, extensions);
    }
}
