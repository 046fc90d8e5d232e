package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import org.mortbay.io.Buffer;
import org.mortbay.jetty.HttpStatus;

/** The reason phrases of HTTP status codes, as Jetty knows them. */
final class Status {

    private Status() {
    }

    static String getStatusText(int code) {
        Buffer reason = HttpStatus.CACHE.get(code);
        return reason != null ? reason.toString() : "";
    }
}
