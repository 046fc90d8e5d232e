package com.elrorio.inet;

import com.elrorio.inet.client.Packet;

/**
 * An SFTP status reply with its code and message.
 */
public class Counters extends Packet {
    private final int code;
    private final String message;

    public Counters(int code, String message) {
        super(101);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
