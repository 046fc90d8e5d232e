package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import java.util.Collection;

/**
 * Asks the search service for the files of an account (and of its group) that match a query.
 */
public class SearchRequest implements Request<EventRequestHandler> {

    private final String domainName;
    private final String login;
    private final String groupName;
    private final Query2 query;

    public SearchRequest(String domainName, String login, String groupName, Query2 query) {
        this.domainName = domainName;
        this.login = login;
        this.groupName = groupName;
        this.query = query;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getLogin() {
        return login;
    }

    public String getGroupName() {
        return groupName;
    }

    public Query2 getQuery() {
        return query;
    }

    private Collection<String> paths;

    /** @return the paths of the files found */
    public Collection<String> getPaths() {
        return paths;
    }

    public void setResult(Collection<String> paths) {
        this.paths = paths;
    }

    public boolean accept(EventRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        
    }
}
