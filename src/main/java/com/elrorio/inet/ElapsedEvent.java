package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * A connection's peer is refused: its address is not allowed.
 */
public class ElapsedEvent extends Request.RequestException {

    public ElapsedEvent(Request request, String message) {
        super(request, message);
    }
}
