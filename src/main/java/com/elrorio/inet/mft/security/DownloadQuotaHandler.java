/*
 * Enforces a download byte quota for a domain. Download requests are attached as checks that throw
 * a RequestException once the inherited quota counter reports it is exceeded. Completed downloads
 * are bound as events that add their byte counts to that counter and fire a quota-exceeded event
 * with the account's login. The constructor runs the superclass constructor first, then logs
 * startup, then binds, and unbindEvents undoes the binding. Every handler is synchronized on the
 * instance, so counting and checking never interleave.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaReport;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.vfs.DownloadHandler;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class DownloadQuotaHandler  extends AbstractTransferQuotaEntity
    implements DownloadHandler, FileDownloadEvent.Handler {

    private static final String[] messages = {
        xorDecode(stringToXorChars("")),
        xorDecode(stringToXorChars("")),
        xorDecode(stringToXorChars(""))
    };

    public DownloadQuotaHandler(Domain domain, long value, long period, long hashCode, long reporter) {
        super(domain, value, period, hashCode, reporter);

        logStartup();

        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Fills the download part of a quota report with the configured limit and the bytes counted so
     * far, read under the same lock the counting handler uses.
     */
    public synchronized void handle(QuotaReport report) {
        report.setDownloadQuota(getValue(), getTransferredBytes());
    }

    /**
     * Runs before a download and counts nothing, so a request is refused only after earlier
     * downloads have already left the counter exceeded.
     */
    public synchronized void handle(DownloadRequest request, EventContext ctx) throws Request.RequestException {
        if(quota.isExceeded()) {
            throw new Request.RequestException(request, messages[2]);
        }
    }

    public synchronized void handle(FileDownloadEvent event) {
        // Bytes are added before the check so that this download is included. The event then fires
        // on every download that ends with the counter exceeded, not only on the first crossing.
        quota.onBytesTransferred(event.getBytes());

        if(quota.isExceeded()) {
            new FileDownloadQuotaExceededEvent(domain,
                                               quota.getValue(),
                                               messages[0],
                                               event.getAccount().getLogin()
                                              ).fire();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        // attach registers the DownloadRequest check and bind registers the FileDownloadEvent
        // counter. unbindEvents removes both with detach and unbind before the superclass releases
        // its own registrations.
        domain.attach(this, DownloadRequest.class);
        domain.bind(FileDownloadEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        domain.detach(this, DownloadRequest.class);
        domain.unbind(FileDownloadEvent.class, this);

        super.unbindEvents();
    }

    private void logStartup() {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[1]);
        }

        if(logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private static char[] stringToXorChars(String in) {
        char[] out = in.toCharArray();

        // Only a one-character input is changed here. Its character gets 45 here and 65 in
        // xorDecode, so a longer input passes through untouched.
        if (out.length == 1) out[0] ^= 45;

        return out;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int i = 0;

        // The key cycles every five positions. Index 0 uses 65, and index 6 uses 123 because 6 % 5
        // == 1.
        for (int l = (chars = chars).length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 65 :
                    i % 5 == 1 ? 123 :
                            i % 5 == 2 ? 39 :
                                    i % 5 == 3 ? 111 : 45;
        }

        return new String(chars).intern();
    }
    
}
