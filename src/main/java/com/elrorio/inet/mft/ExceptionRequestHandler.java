package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The store of per-domain data: it removes a domain's data.
 */
public interface ExceptionRequestHandler extends EventHandler {
    void removeData(ExceptionRequest request);
}
