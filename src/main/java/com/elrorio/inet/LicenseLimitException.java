package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * The licence's limit refuses a request (a connection beyond the licensed number).
 */
public class LicenseLimitException extends Request.RequestException {
    public LicenseLimitException(Request request, String message) {
        super(request, message);
    }
}
