package com.elrorio.inet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The HTTP client, begun behind its licence check (which refuses every client, see
 * smtp/LicenceCheckTest): the reading of a response's status line.
 */
class HttpConnection2Test {

    /** The status message is the reason phrase after the status code, not the protocol version. */
    @Test
    void statusMessageIsTheReasonPhrase() throws Exception {
        Method parse = HttpConnection2.class.getDeclaredMethod("parseStatusMessage", String.class);
        parse.setAccessible(true);

        assertEquals("Not Found", parse.invoke(null, "HTTP/1.1 404 Not Found"));
    }
}
