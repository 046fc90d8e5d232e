/*
 * Tracks a single file download for a session. The transfer code calls dataTransferred with a
 * running byte total, and the total is checked against the session's download limits.
 * transferCompleted then tells the session parameters that a download finished and records the
 * final total and any error, which callers read afterwards through the getters.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.protocol.TransferException;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

public class DownloadListener implements TransferListener {
    private final Session session;
    private final TransferLimits limits;

    private final Account account;
    private final VirtualFile file;
    private long totalBytes;
    private Throwable error;

    public DownloadListener(Session session, Account account, VirtualFile file) {
        Assert.notNull(session);
        this.session = session;
        // The limits are looked up once, here, so every progress callback checks against the same
        // TransferLimits object for the whole download.
        limits = WebSessionParameters.getTransferLimits(this.session);

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(file);
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The running total is stored before the limit check, so getTotalBytes reflects the bytes sent
     * even when the check rejects the transfer. Any exception from checkDownloadBytes is turned
     * into a TransferException, which is the only checked exception this callback may throw.
     */
    public void dataTransferred(Responder responder, long bytes, long totalBytes) throws TransferException {
        this.totalBytes = totalBytes;
        try {
            limits.checkDownloadBytes(totalBytes);
        } catch (Exception e) {
            throw new TransferException();
        }
    }

    /**
     * The session is notified before the fields are updated. The error may be null, and getError
     * then returns null.
     */
    public void transferCompleted(Responder responder, long totalBytes, Throwable error) {
        WebSessionParameters.fileDownloaded(session);
        this.totalBytes = totalBytes;
        this.error = error;
    }
}
