package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

/**
 * Asks the web service of a domain for its texts in the given locale, for the HTML or the applet
 * user interface.
 */
public class GetDomainResourcesRequest extends AbstractEvent {
    private final String domain;
    private final Locale locale;
    private final boolean appletUi;
    private TaggedProperties resources;

    public GetDomainResourcesRequest(EventContext context, String domain, Locale locale, boolean appletUi) {
        super(context);
        this.domain = domain;
        this.locale = locale;
        this.appletUi = appletUi;
    }

    public GetDomainResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isAppletUi() {
        return appletUi;
    }

    public TaggedProperties getResources() {
        return resources;
    }

    public void setResources(TaggedProperties resources) {
        this.resources = resources;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainResourcesRequest request);
    }
}
