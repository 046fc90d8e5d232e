package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferException;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.ftp4.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches one stream transfer for a session. dataTransferred charges each chunk against the
 * session's TransferLimits and turns any failure into a TransferException. transferCompleted
 * counts the request and sends exactly one reply chosen by cancel, error or success. It then
 * always runs a FileOffsetEvent with the final offset.
 */
public class SessionTransferListener extends EventCommandSupport implements TransferListener {

    private final Session session;

    /**
     * Looked up once at construction, so every chunk is charged against the same limits object.
     */
    private final TransferLimits counter;

    private final Account account;

    private final VirtualFile folder;

    private final StreamTransferTask control;

    private final boolean sendReply;

    private final Logger logger;

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Session, account, folder and task must all be non-null or Assert throws. send decides
     * whether a success reply includes the folder path.
     */
    public SessionTransferListener(Session s, Account a, VirtualFile d, StreamTransferTask t, boolean send) {
        Assert.notNull(s);
        session = s;
        counter = SessionAttributes.getSession(session);
        Assert.notNull(a);
        account = a;
        Assert.notNull(d);
        folder = d;
        Assert.notNull(t);
        control = t;
        sendReply = send;
        logger = Logger.getLogger(strings[1]);
    }

    public void dataTransferred(Responder r, long offset, long len) throws TransferException {
        try {
            // Any exception from the limit check becomes a TransferException with no message or
            // cause.
            counter.checkUploadBytes(len);
        } catch (Exception ex) {
            throw new TransferException();
        }
    }

    public void transferCompleted(Responder r, long offset, Throwable t) {
        // Counted before the reply, for canceled and failed transfers alike.
        SessionAttributes.incrementRequestCount(session);
        // Cancellation is tested first, so a canceled transfer that also has a Throwable still
        // gets 426 and a TransferCancelEvent, and that Throwable is not logged.
        if (control.isCanceled()) {
            new com.elrorio.inet.vfs.TransferCancelEvent(session, account, folder).fire();
            reply(session, 426);
        } else if (t != null) {
            logger.log(Level.WARNING, strings[0], t);
            reply(session, 451);
        } else {
            // The reply is 226 while the task still reports transferring and 250 otherwise. With
            // sendReply true, the folder path is added to it.
            int code = control.isTransferring() ? 226 : 250;
            if (sendReply) {
                reply(session, code, folder.getPath());
            } else {
                reply(session, code);
            }
        }
        // Runs after every reply. Its success flag is simply t == null, so a cancel without a
        // Throwable passes true.
        new com.elrorio.inet.vfs.FileOffsetEvent(session, account, folder, offset, (t == null)).execute();
    }

    /**
     * One-character literals get the index-4 constant applied here before decodeString; others
     * pass through.
     */
    private static char[] decodeChars(String s) {
        char[] tc = s.toCharArray();
        if (tc.length == 1)
            tc[0] ^= 0x53;
        return tc;
    }

    // XOR-decodes an obfuscated literal
    private static String decodeString(char[] dc) {
        // XORs each char in place with one of five constants picked by index mod 5 and interns the
        // result.
        char[] tc = dc;
        int tl = tc.length;
        for (int i = 0; i < tl; ++i) {
            switch (i % 5) {
                case 0:
                    tc[i] ^= 0x54;
                    break;
                case 1:
                    tc[i] ^= 0x3c;
                    break;
                case 2:
                    tc[i] ^= 0x1d;
                    break;
                case 3:
                    tc[i] ^= 0x15;
                    break;
                default:
                    tc[i] ^= 0x53;
                    break;
            }
        }
        return new String(tc).intern();
    }

}
