package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the search service for its settings.
 */
public class ConfigurationQuery implements Request<ConfigurationRequestHandler> {


    public ConfigurationQuery() {
    }

    private SearchingServiceConfiguration configuration;

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(SearchingServiceConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean accept(ConfigurationRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        
    }
}
