package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain's web services which user interfaces (HTML, applet) serve the given scheme.
 */
public class GetAllowedWebUiRequest extends AbstractEvent {
    private final String scheme;
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    public GetAllowedWebUiRequest(EventContext context, String scheme) {
        super(context);
        this.scheme = scheme;
    }

    public GetAllowedWebUiRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getScheme() {
        return scheme;
    }

    public Boolean isHtmlUiAllowed() {
        return htmlUiAllowed;
    }

    public void setHtmlUiAllowed(boolean htmlUiAllowed) {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public Boolean isAppletUiAllowed() {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed) {
        this.appletUiAllowed = appletUiAllowed;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetAllowedWebUiRequest request);
    }
}
