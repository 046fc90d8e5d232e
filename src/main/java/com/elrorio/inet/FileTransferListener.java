/*
 * Follows one stream transfer for a session and turns its outcome into a numeric reply.
 * dataTransferred checks the running total against the session's limits object and aborts by
 * throwing TransferException. transferCompleted picks a reply code from the control task's state
 * and the error, then always runs FinishUploadTask with the total and a success flag.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferException;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.ftp4.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.TransferCancelEvent;
import com.elrorio.inet.vfs.FinishUploadTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferListener extends EventCommandSupport implements TransferListener {
    private final Session session;
    /**
     * Looked up once in the constructor and reused for every progress callback.
     */
    private final TransferLimits progress;
    private final Account account;
    private final VirtualFile file;
    private final StreamTransferTask control;
    private final Logger logger;
    
    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};

    public FileTransferListener(Session session, Account account, VirtualFile file, StreamTransferTask control) {
        Assert.notNull(session);
        this.session = session;
        this.progress = SessionAttributes.getSession(this.session);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(control);
        this.control = control;
        this.logger = Logger.getLogger(strings[0]);
    }

    public void dataTransferred(Responder responder, long chunk, long total) throws TransferException {
        try {
            // The cumulative total is checked, not the chunk size. Any exception from the check is
            // replaced by a bare TransferException, so its cause is not passed on.
            progress.checkDownloadBytes(total);
        } catch (Exception e) {
            throw new TransferException();
        }
    }

    /**
     * Cancellation is checked before the error, so a canceled transfer that also failed fires
     * TransferCancelEvent and replies 426 without logging the error.
     */
    public void transferCompleted(Responder responder, long total, Throwable error) {
        SessionAttributes.incrementFailureCount(session);
        if (control.isCanceled()) {
            new TransferCancelEvent(session, account, file).fire();
            reply(session, 426);
        } else if (error != null) {
            logger.log(Level.WARNING, strings[1], error);
            reply(session, 451);
        } else {
            final int status;
            // With no error, 226 is sent while the control task still reports transferring, and
            // 250 otherwise.
            if (control.isTransferring()) {
                status = 226;
            } else {
                status = 250;
            }
            reply(session, status);
        }
        // Runs after every outcome, including a cancel. Success is passed as error == null, so a
        // canceled transfer with no error is reported as successful.
        new FinishUploadTask(session, account, file, total, error == null).execute();
    }
    /**
     * Only a one-character input is altered, by XOR with 'r'.
     */
    private static char[] toXorChars(String rain) {
        final char[] rainc = rain.toCharArray();
        if (rainc.length == 1) {
            rainc[0] = (char) (rainc[0] ^ 'r');
        }
        return rainc;
    }

    /**
     * Applies a five-key XOR, chosen by position, in place, then interns the result.
     */
    private static String xorDecode(char[] rainc) {
        for (int i = 0, ux = rainc.length ;ux > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 114;
                    break;
            }
            rainc[i] = (char) (rainc[i] ^ key);
        }
        return new String(rainc).intern();
    }
}
