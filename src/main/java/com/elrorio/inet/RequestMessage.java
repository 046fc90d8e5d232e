package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The file protocol request that sets the attributes of a path.
 */
public class RequestMessage extends Packet {
    public static final int TYPE = 9;

    private final String path;
    private final ArgumentList attributes;

    public RequestMessage(String path, ArgumentList attributes) {
        super(TYPE);
        this.path = path;
        this.attributes = attributes;
    }

    public String getPath() {
        return path;
    }

    public ArgumentList getAttributes() {
        return attributes;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        BinaryIo.writeBytes(path.getBytes(encoding), out);
        attributes.write(out, encoding);
    }
}
