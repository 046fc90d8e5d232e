package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Collects the upload, download and transfer quotas of an account's session with what has
 * been used of each (in bytes); a quota nobody reports stays null.
 */
public class QuotaReport extends AbstractEvent {

    private long[] uploadQuota;
    private long[] downloadQuota;
    private long[] transferQuota;

    public QuotaReport(EventContext context) {
        super(context);
    }

    public void setUploadQuota(long quota, long used) {
        uploadQuota = new long[] {quota, used};
        setHandled();
    }

    public void setDownloadQuota(long quota, long used) {
        downloadQuota = new long[] {quota, used};
        setHandled();
    }

    public void setTransferQuota(long quota, long used) {
        transferQuota = new long[] {quota, used};
        setHandled();
    }

    /** @return the quota and the bytes used, or null */
    public long[] getUploadQuota() {
        return uploadQuota;
    }

    public long[] getDownloadQuota() {
        return downloadQuota;
    }

    public long[] getTransferQuota() {
        return transferQuota;
    }

    public QuotaReport fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(QuotaReport report);
    }
}
