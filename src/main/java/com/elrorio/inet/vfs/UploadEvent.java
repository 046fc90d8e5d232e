package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks whether an account may upload (write) a file of its file system; each handler may refuse with a RequestException (e.g. {@link ActionDeniedException}); none means yes.
 */
public class UploadEvent implements Request<UploadEventHandler> {
    private final Account account;
    private final VirtualFile file;

    public UploadEvent(Account account, VirtualFile file) {
        this.account = account;
        this.file = file;
    }

    public Account getAccount() {
        return account;
    }

    public VirtualFile getTarget() {
        return file;
    }

    public boolean accept(UploadEventHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return false;
    }

    public void onNotHandled() {
    }
}
