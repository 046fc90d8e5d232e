/*
 * Enforces one combined byte quota over uploads and downloads for a domain. Upload events and
 * download requests are attached as checks that throw a RequestException while the inherited quota
 * counter reports it is exceeded. Completed upload and download events both add their bytes to
 * that same counter and fire a transfer-quota-exceeded event with the account's login. The
 * constructor calls the superclass constructor, then logs startup, then binds, and unbindEvents
 * detaches everything before the superclass unbinds. Every handler is synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaReport;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.DownloadHandler;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.UploadEventHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class TransferQuotaHandler extends AbstractTransferQuotaEntity
    implements UploadEventHandler, DownloadHandler, FileDownloadEvent.Handler, FileUploadEvent.Handler {

    private static final String[] messages = {
        xorDecode(stringToXorChars("")),
        xorDecode(stringToXorChars("")),
        xorDecode(stringToXorChars("")),
        xorDecode(stringToXorChars(""))
    };

    /**
     * Binding comes last, so no handler can be called before the superclass constructor and
     * startup logging have finished.
     */
    public TransferQuotaHandler(Domain domain, long value, long period, long hashCode, long reporter) {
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
     * Reports the combined limit and the combined bytes under the same lock that the counting
     * handlers use.
     */
    public synchronized void handle(QuotaReport report) {
        report.setTransferQuota(getValue(), getTransferredBytes());
    }

    /**
     * Only the current counter state is checked and nothing is counted. An upload is therefore
     * refused only after earlier transfers in either direction have left the counter exceeded.
     */
    public synchronized void handle(UploadEvent event, EventContext ctx)
        throws Request.RequestException {
        if(quota.isExceeded()) {
            throw new Request.RequestException(event, messages[1]);
        }
    }

    /**
     * Same check as for uploads, but with a different message, so a caller can tell which
     * direction was refused.
     */
    public synchronized void handle(DownloadRequest request, EventContext ctx)
        throws Request.RequestException {
        if(quota.isExceeded()) {
            throw new Request.RequestException(request, messages[0]);
        }
    }

    public synchronized void handle(FileDownloadEvent event) {
        // Download bytes go into the same counter as upload bytes. The check after adding them
        // fires the event on every download that leaves the counter exceeded.
        quota.onBytesTransferred(event.getBytes());

        if(quota.isExceeded()) {
            new FileTransferQuotaExceededEvent(domain,
                                               quota.getValue(),
                                               messages[2],
                                               event.getAccount().getLogin()
                                              ).fire();
        }
    }

    public synchronized void handle(FileUploadEvent event) {
        // Mirrors the download handler exactly: it uses the same counter and the same message, so
        // the fired event does not say which direction pushed the total over.
        quota.onBytesTransferred(event.getBytes());

        if(quota.isExceeded()) {
            new FileTransferQuotaExceededEvent(domain,
                                               quota.getValue(),
                                               messages[2],
                                               event.getAccount().getLogin()
                                              ).fire();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        // There are two attached checks and two bound event handlers. Each has a matching detach
        // or unbind call in unbindEvents.
        domain.attach(this, UploadEvent.class);
        domain.attach(this, DownloadRequest.class);

        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        domain.detach(this, UploadEvent.class);
        domain.detach(this, DownloadRequest.class);

        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);

        super.unbindEvents();
    }

    private void logStartup() {
        // The INFO line is a fixed message. CONFIG also logs toString(), and each level is tested
        // first so nothing is logged when it is off.
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[3]);
        }

        if(logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private static char[] stringToXorChars(String in) {
        char[] out = in.toCharArray();

        // Only a one-character input changes here. The same character then gets 83 from xorDecode.
        if (out.length == 1) out[0] ^= 20;

        return out;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int i = 0;

        // The key cycles every five positions. Index 7 uses 88 because 7 % 5 == 2.
        for (int l = (chars = chars).length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 83 :
                    i % 5 == 1 ? 69 :
                            i % 5 == 2 ? 88 :
                                    i % 5 == 3 ? 41 : 20;
        }

        return new String(chars).intern();
    }
    
}
