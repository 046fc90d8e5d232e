package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Gives the search service new settings (it stores them).
 */
public class ConfigurationUpdateRequest implements Request<ConfigurationRequestHandler> {

    private final SearchingServiceConfiguration configuration;

    public ConfigurationUpdateRequest(SearchingServiceConfiguration configuration) {
        this.configuration = configuration;
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public boolean accept(ConfigurationRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        
    }
}
