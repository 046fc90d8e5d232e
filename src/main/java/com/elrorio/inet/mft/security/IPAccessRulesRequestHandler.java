package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

/**
 * The address access service: it tells and takes its rules.
 */
public interface IPAccessRulesRequestHandler extends EventHandler {
    void handle(IPAccessRulesRequest request);
    void handle(IPAccessRulesUpdateRequest request);
}
