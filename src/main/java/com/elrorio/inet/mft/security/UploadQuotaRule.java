/*
 * Enforces an upload byte quota through the quota object that the superclass holds. Before an
 * upload, the attached UploadEvent handler refuses it if the quota is already exceeded. After a
 * FileUploadEvent, the bytes are added and an exceeded quota fires FileUploadQuotaExceededEvent
 * with the limit and the uploader's login. handle(QuotaReport) fills the report with the limit and
 * the current count.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaReport;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.UploadEventHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class UploadQuotaRule extends AbstractTransferQuotaEntity implements UploadEventHandler, FileUploadEvent.Handler {
    private static final String[] strings;

    public UploadQuotaRule(Domain domain, long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        super(domain, value, resetPeriod, transferredBytes, nextResetTime);
        // Runs after the superclass constructor, so the quota values already exist for logging and
        // the handlers.
        this.logCreation();
        this.bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public synchronized void handle(QuotaReport event) {
        event.setUploadQuota(this.getValue(), this.getTransferredBytes());
    }

    /**
     * Checks the count before this upload, so the upload that crosses the limit still passes.
     * Example: limit 100 with 90 used; a 50-byte upload passes, the count becomes 140, and the
     * next upload is refused.
     */
    public synchronized void handle(UploadEvent event, EventContext context) throws Request.RequestException {
        if (this.quota.isExceeded()) {
            throw new Request.RequestException(event, strings[1]);
        }
    }

    /**
     * Fires on every upload while the count is at or over the limit, not only on the upload that
     * crosses it.
     */
    public synchronized void handle(FileUploadEvent event) {
        this.quota.onBytesTransferred(event.getBytes());
        if (this.quota.isExceeded()) {
            (new FileUploadQuotaExceededEvent(this.context, this.quota.getValue(), strings[2], event.getAccount().getLogin())).fire();
        }

    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Attached like the controller's NamedRequest check, whose thrown exception refuses the
        // request; the upload notification is bound instead.
        this.context.attach(this, UploadEvent.class);
        this.context.bind(FileUploadEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        this.context.detach(this, UploadEvent.class);
        this.context.unbind(FileUploadEvent.class, this);
        super.unbindEvents();
    }

    /**
     * The CONFIG record builds the full toString only when that level is enabled.
     */
    private void logCreation() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[0]);
        }

        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }

    }

    private static char[] toKeyChars(String text) {
        char[] chars_ = text.toCharArray();
        if (chars_.length == 1) {
            char first = chars_[0];
            chars_[0] = (char)(first ^ 69);
        }

        return chars_;
    }

    // XOR-decodes a string constant
    private static String decrypt(char[] chars_) {
        char[] chars = chars_;
        int length = chars_.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int key;
            // Example: index 0 gives key 45.
            switch(i % 5) {
            case 0:
                key = 45;
                break;
            case 1:
                key = 96;
                break;
            case 2:
                key = 63;
                break;
            case 3:
                key = 40;
                break;
            default:
                key = 69;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Three messages, filled at class load.
        String[] values = new String[3];
        values[0] = decrypt(toKeyChars(""));
        values[1] = decrypt(toKeyChars(""));
        values[2] = decrypt(toKeyChars(""));
        strings = values;
    }
}
