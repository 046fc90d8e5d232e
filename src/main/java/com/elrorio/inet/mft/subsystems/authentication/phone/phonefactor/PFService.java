/*
 * Service that approves LoginAllowedRequest events by placing a phone verification through PFAuth
 * for the account's phone. Starting attaches it to the service context as a LoginAllowedRequest
 * handler and stopping detaches it; each lifecycle step is logged at INFO. handle reads the
 * account's phone, rejects a missing one, calls authenticate and checks the result. Any exception
 * along the way is logged at FINE and replaced by a RequestException with a fixed message.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.AuthenticationHandler;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;

public class PFService extends AbstractService<EventContext> implements AuthenticationHandler {
    /**
     * Set once in the constructor and never null; all handle calls share it, one at a time,
     * because handle is synchronized on this service.
     */
    private final PFAuth authenticator;
    private final Logger logger;

    private static final String[] strings = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    public PFService(PFAuth authenticator) {
        Assert.notNull(authenticator);
        this.authenticator = authenticator;
        // The logger name is the decoded table entry at index 7.
        this.logger = Logger.getLogger(strings[7]);
        logServiceCreated();
    }

    /**
     * There are only two outcomes: true, or a RequestException; false is never returned.
     */
    public synchronized boolean handle(
            LoginAllowedRequest request,
            EventContext context) throws RequestException {
        int counter = PFServiceDescriptor.counter;
        Account account = request.getAccount();
        try {
            Phone phone = account.getPhone();
            assertPhoneValid(phone);
            // The login, code, number and extension come from the account and its phone, and the
            // final argument is passed as null.
            PFAuthResult result = authenticator.authenticate(account.getLogin(),
                    phone.getCode(), phone.getNumber(), phone.getExtension(), null);
            assertAuthenticated(result);
        } catch (Exception e) {
            logError(e);
            // The caught exception is logged but not passed to the RequestException, so callers
            // see only the fixed message.
            throw new RequestException(request, strings[2]);
        }
        if (counter != 0) {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the authenticator's own toString after a decoded prefix, closed with a brace.
        return strings[4] + authenticator + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        // The start message is logged before attaching, so it appears even if attach throws.
        context.attach(this, LoginAllowedRequest.class);
    }

    @Override
    protected void actualStop() {
        // Detaching comes before the stop message, the reverse of the order in actualStart.
        context.detach(this, LoginAllowedRequest.class);
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Throws a generic Exception, which handle catches and turns into a RequestException.
     */
    private void assertPhoneValid(Phone phone) throws Exception {
        if (phone == null) {
            throw new Exception(strings[3]);
        }
    }


    /**
     * The message joins the call status, its text and the error message between decoded fragments;
     * it only reaches the FINE log.
     */
    private void assertAuthenticated(PFAuthResult result) throws Exception {
        if (!result.getAuthenticated()) {
            throw new Exception( strings[8]+result.getCallStatus() +""+result.getCallStatusString() +strings[9]+result.getMessageError() );
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // context is the service's EventContext inherited from AbstractService, inserted into
            // the message by String.format.
            logger.log(Level.INFO, String.format(strings[6], context));
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[5], context));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }
    }


    private void logError(Exception e) {
        // Gated at FINE, so a logger set to INFO or higher records nothing about failed
        // authentications.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[10], e);
        }
    }

    /**
     * As in the other tables, only a one-character input is changed.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }

        return chars;
    }

    // Removes the rotating XOR mask from a string table entry.
    private static String decodeStrings(char[] chars) {
        // The cases are listed out of order, but the key still depends only on i % 5.
        for (int i = 0, length = chars.length; length > i; ++i) {
            int key;
            switch (i % 5) {
            case 3:
                key = 0x77;
                break;
            case 1:
                key = 0x4d;
                break;
            case 0:
                key = 0x5d;
                break;
            case 2:
                key = 0x14;
                break;
            default:
                key = 0x18;
                break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
