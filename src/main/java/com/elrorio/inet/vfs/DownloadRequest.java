package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks whether an account may download (read) a file of its file system; each handler may refuse with a RequestException (e.g. {@link ActionDeniedException}); none means yes.
 */
public class DownloadRequest implements Request<DownloadHandler> {
    private final Account account;
    private final VirtualFile file;

    public DownloadRequest(Account account, VirtualFile file) {
        this.account = account;
        this.file = file;
    }

    public Account getAccount() {
        return account;
    }

    public boolean accept(DownloadHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return false;
    }

    public void onNotHandled() {
    }
}
