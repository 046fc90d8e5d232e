package com.elrorio.inet.client;

import com.elrorio.inet.ReplyCodeMessage;

/**
 * Turns a failure status an SFTP server replied with into the exception a request throws.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    /**
     * @param reply the status reply
     * @param name  what the request was about (a path, a host)
     */
    public static ProtocolException fromReply(ReplyCodeMessage reply, String name) {
        return new StatusException(reply + " " + name, new StringPair(name, String.valueOf(reply.getCode())));
    }
}
