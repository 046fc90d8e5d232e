package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * A connection's peer is refused: too many connections.
 */
public class TransferListener extends Request.RequestException {

    public TransferListener(Request request, String message) {
        super(request, message);
    }
}
