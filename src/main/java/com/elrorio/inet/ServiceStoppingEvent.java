package com.elrorio.inet;

import com.elrorio.inet.mft.transport.web.storage.HttpService;

public class ServiceStoppingEvent {
    private HttpService httpService;

    public ServiceStoppingEvent(HttpService httpService) {
        this.httpService = httpService;
    }

    public Object fire() {
        return null;
    }
}
