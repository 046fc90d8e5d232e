package com.elrorio.inet;

import com.elrorio.inet.mft.transport.web.storage.WebDavService;

public class ContextStopEvent {
    private WebDavService webDavService;

    public ContextStopEvent(WebDavService webDavService) {
        this.webDavService = webDavService;
    }

    public void fire() {
    }
}
