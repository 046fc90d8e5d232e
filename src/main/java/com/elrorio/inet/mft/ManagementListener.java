package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The document viewer: it converts documents for the web view.
 */
public interface ManagementListener extends EventHandler {
    void handle(ConvertDocumentRequest request);
}
