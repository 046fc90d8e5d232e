package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferException;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.Assert;

/**
 * Follows a WebDAV upload: counts its bytes against the session's upload limit and keeps its
 * outcome.
 */
class UploadListener implements TransferListener {
    private final Session session;
    private final TransferLimits limits;
    private long totalBytes;
    private Throwable error;

    UploadListener(Session session) {
        Assert.notNull(session);
        this.session = session;
        this.limits = WebSessionParameters.getTransferLimits(session);
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(Responder responder, long totalRead, long totalTransferred)
            throws TransferException {
        totalBytes = totalTransferred;
        try {
            limits.checkUploadBytes(totalTransferred);
        } catch (Exception e) {
            throw new TransferException();
        }
    }

    public void transferCompleted(Responder responder, long totalTransferred, Throwable error) {
        WebSessionParameters.fileUploaded(session);
        totalBytes = totalTransferred;
        this.error = error;
    }
}
