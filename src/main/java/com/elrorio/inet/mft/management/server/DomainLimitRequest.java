package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the licence service whether another domain may be added (it denies where not).
 */
public class DomainLimitRequest extends PermissionRequest {


    public DomainLimitRequest(EventContext context) {
        super(context);
    }

    public DomainLimitRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).checkFileSize(this);
    }

    public interface Handler extends EventHandler {
        void checkFileSize(DomainLimitRequest event);
    }
}
