/*
 * Manages password-reset challenges kept in a ChallengeRepository backed by a DataFile, and
 * answers events bound on the shared context and on each attached domain. When a domain attaches,
 * this service takes its LostPasswordRequest events and a PasswordChangeHandler takes its
 * PasswordChange events. A lost-password request creates a challenge, stores it, emails a link
 * containing its id and saves the repository. A reset request changes the password, marks the
 * challenge used with a one-hour expiry and saves again. A GetChallengeRequest fetches a challenge
 * by value, and both handlers that change the repository hold its lock.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.EmailBuilder;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.PasswordChange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.Flags;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService
        extends ManagerServiceBase
        implements
        HttpsRestartListener,
        LostPasswordRequest.Handler,
        ResetPasswordRequest.Handler,
        GetChallengeRequest.Handler {

    private static final String RESET_PASSWORD_PATH = decode(toChars(""));
    private static final String PARAM_CHALLENGE = "";

    private static final String DEFAULT_SUBJECT = decode(toChars(""));
    private static final String DEFAULT_BODY = decode(toChars(""));

    /**
     * One shared SecureRandom supplies the random part of each challenge id.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ChallengeRepository repository;
    private static final String[] strings = new String[] {
            decode(toChars("")), // 0
            decode(toChars("")), // 1
            decode(toChars("")), // 2
            decode(toChars("")), // 3
    };

    public ResetLostPasswordService(EventContext context, DataFile dataFile)
            throws IOException {
        super(context);
        // The repository is set before bindEvents makes this object reachable from the context, so
        // no handler can run against a null field.
        this.repository = new ChallengeRepository(dataFile);
        bindEvents();

    }

    public void handle(AttachEvent event) {
        Domain domain = event.getDomain();
        domain.bind(LostPasswordRequest.class, this);
        // Each attached domain gets its own PasswordChangeHandler for PasswordChange events.
        domain.bind(PasswordChange.class, new PasswordChangeHandler(domain));
    }

    public void handle(LostPasswordRequest lostPasswordRequest) {
        Domain domain = lostPasswordRequest.getDomain();
        Account account = lostPasswordRequest.getAccount();
        String scheme = lostPasswordRequest.getScheme();
        String host = lostPasswordRequest.getHost();
        int port = lostPasswordRequest.getPort();
        Date expirationDate = lostPasswordRequest.getExpirationDate();

        // Holding the repository lock keeps put, send, store and a possible remove in one unit, so
        // a reset running at the same time never sees a half-written state.
        synchronized (repository) {
            Challenge challenge = createChallenge(domain, account, expirationDate);

            try {
                // The challenge is added before the email is sent and saved after it, so a failed
                // send or save can still take it back out.
                repository.put(challenge);
                sendLostPasswordEmail(domain, account.getEmailAddress(), scheme, host, port, challenge);
                repository.store();
                lostPasswordRequest.setHandled();
            } catch (Throwable e) {
                // Rollback drops the challenge from memory, so a link that never went out or never
                // got saved cannot be used; the Throwable is wrapped because setError takes an
                // Exception.
                repository.remove(challenge.getId());
                lostPasswordRequest.setError(new Exception(e));
            }
        }

    }

    public void handle(ResetPasswordRequest resetPasswordRequest) {
        Challenge challenge = resetPasswordRequest.getChallenge();
        String newPassword = resetPasswordRequest.getNewPassword();

        // The domain is found again from the name stored in the challenge, not from the caller.
        Domain domain = new DomainFinder(context, challenge.getDomain()).dispatch().getDomain();

        synchronized (repository) {
            try {
                PasswordChange change = new PasswordChange(domain, challenge.getLogin(), newPassword);
                // If the change throws, the challenge is not modified and the error goes back on
                // the request.
                change.execute();

                Calendar instance = Calendar.getInstance();
                // A used challenge is kept for one more hour from now rather than until its
                // original expiry.
                instance.add(Calendar.HOUR_OF_DAY, 1);
                challenge.setExpirationDate(instance.getTime());
                challenge.setUsed(true);

                repository.put(challenge);
                repository.store();
                // The request counts as handled only after the repository has been saved.
                resetPasswordRequest.setHandled();
            } catch (Exception e) {
                resetPasswordRequest.setError(e);
            }
        }
    }

    public void handle(GetChallengeRequest getChallengeRequest) {
        Challenge challenge = repository.get(getChallengeRequest.getChallengeValue());
        getChallengeRequest.setChallenge(challenge);
    }

    private void bindEvents() {
        context.bind(AttachEvent.class, this);
        context.bind(GetChallengeRequest.class, this);
        context.bind(ResetPasswordRequest.class, this);
    }

    private Challenge createChallenge(Domain domain, Account account, Date expirationDate) {
        // The Flags instance produces the digest that becomes the challenge id.
        Flags digest = new Flags();
        // A random part keeps the challenge from being derived from the domain, login and time alone.
        String challengeId = HexFormat.formatData(digest.hash(StringTools.encode(domain.getName() + account.getLogin()
                + System.currentTimeMillis() + new BigInteger(128, RANDOM).toString(16), strings[0])), "");

        Challenge challenge = new Challenge(challengeId);
        challenge.setDomain(domain.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(expirationDate);

        return challenge;
    }

    private void sendLostPasswordEmail(Domain domain, String destAddress, String scheme, String host, int port, Challenge challenge)
            throws Throwable {

        EmailBuilder builder = new EmailBuilder(domain);
        // The link is built from the scheme, host and port of the original web request, with
        // strings[1] followed by the challenge id as the final argument.
        URI challengeUri = builder.createUri(scheme, host, port, RESET_PASSWORD_PATH, strings[1] + challenge.getId());

        builder.setSubject(strings[2], DEFAULT_SUBJECT);
        // The body filter puts the full challenge URI into the message text; strings[2] and
        // strings[3] are keys, and the DEFAULT values are used as fallbacks.
        builder.setBody(strings[3], DEFAULT_BODY, Variables.resetPasswordEmailFilter(challengeUri.toString()));
        builder.setSender("");
        builder.setRecipient(destAddress);

        EmailSender sender = new EmailSender(builder);
        // A send failure propagates as Throwable to handle, which removes the challenge.
        sender.send();
    }

    // Prepares an obfuscated string literal for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single-character input is XORed with 0x63 before the general key is applied.
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The five keys repeat every five characters, indexed by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
