package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SFTP status reply of version 3 on: its code, with a message and a language tag after it.
 */
public class Counters extends ReplyCodeMessage {
    private final String message;

    public static Packet readFrom(InputStream input, String charsetId) throws IOException {
        long id = UnsignedInt.readUnsignedIntValue(input);
        int code = UnsignedInt.readIntValue(input);
        String message = input.available() > 0 ? BinaryIo.readString(input, charsetId) : "";
        Counters status = new Counters(code, message);
        status.setLength(id);
        return status;
    }

    public Counters(int code, String message) {
        super(code);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
