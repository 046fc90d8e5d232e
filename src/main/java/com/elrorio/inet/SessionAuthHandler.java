/*
 * Runs two login steps for a session, password and public key, and completes the login only after
 * both succeed, in either order. Each step first clears its own pending attribute and checks its
 * input through session.post. It then looks for the other step's attribute. If that attribute is
 * absent, it stores its own marker and sends a failure reply flagged as partial. If it is present,
 * it clears it, copies account, group and quota into the session, fires a successful LoginEvent
 * and calls acceptLogin.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class SessionAuthHandler extends BaseHandler {

    /**
     * The message set sent with every failure reply. Its second entry is the same string as
     * strings[1].
     */
    private static final String[] failureMessages;
    private static final String pendingUserAttribute;
    private static final String pendingKeyAttribute;
    private static final String[] strings;

    static {
        // strings must be assigned before failureMessages is built, because that array reads
        // strings[1].
        String[] values = new String[4];
        pendingKeyAttribute = xorDecode(xorChars(""));
        pendingUserAttribute = xorDecode(xorChars(""));
        values[0] = xorDecode(xorChars(""));
        values[1] = xorDecode(xorChars(""));
        values[2] = xorDecode(xorChars(""));
        values[3] = xorDecode(xorChars(""));
        strings = values;
        failureMessages = new String[]{xorDecode(xorChars("")), strings[1]};
    }

    public SessionAuthHandler(String name) {
        super(name);
    }

    /**
     * prepare runs before dispatch. Any event that is neither a password nor a key request gets a
     * non-partial failure, and every event is marked handled.
     */
    public void handle(AbstractTripleEvent event) {
        Session session = event.getSession();
        prepare(session);
        if (event instanceof CredentialsCommand) {
            handlePasswordRequest((CredentialsCommand) event);
        } else if (event instanceof NamedDataRequest) {
            handleKeyRequest((NamedDataRequest) event);
        } else {
            sendFailure(session, failureMessages, false);
        }
        event.setHandled();
    }

    /**
     * Handles a user name and password.
     */
    private void handlePasswordRequest(CredentialsCommand loginCommand) {
        Session session = loginCommand.getSession();
        // Clearing this first stops an earlier password attempt from counting; only the key marker
        // decides whether this step completes the login.
        session.removeAttribute(pendingUserAttribute);

        String login = loginCommand.getFirstText();
        String password = loginCommand.getNameText();
        try {
            // Any parameter text rejects the attempt before verification; the finally block still
            // marks the command handled.
            if (loginCommand.getParameterText() != null) {
                sendFailure(session, login, failureMessages, strings[0]);
                return;
            }
            AuthenticationRequest authRequest = new AuthenticationRequest(
                    login, password, session.getConnection().getRemoteAddress()
            );
            // The request returned by post supplies the account data used below. If post throws,
            // the catch block handles the exception.
            authRequest = session.post(authRequest);

            if (session.getAttribute(pendingKeyAttribute) == null) {
                // Key step not done yet: remember the password and report partial success.
                session.setAttribute(pendingUserAttribute, password);
                sendFailure(session, failureMessages, true);
            } else {
                // Key step already done, so complete the login.
                session.removeAttribute(pendingKeyAttribute);

                // The group comes from getAccountProperties and the quota from getAccountOptions,
                // in the same way as on the key path.
                SessionAttributes.setAccount(authRequest.getAccount(), session);
                SessionAttributes.setGroup(authRequest.getAccountProperties(), session);
                SessionAttributes.setQuota(authRequest.getAccountOptions(), session);

                new LoginEvent(session, login, true, "").fire();
                // The success event fires before acceptLogin. The second text of the command is
                // passed through.
                acceptLogin(session, login, loginCommand.getSecondText());
            }
        } catch (Exception e) {
            // Any Exception, including one from acceptLogin, gives a failure reply and a failed
            // event. The event text falls back to toString when getMessage is null.
            sendFailure(session, login, failureMessages, e.getMessage());
            new LoginEvent(session, login, false, e.getMessage() != null ? e.getMessage() : e.toString()).fire();
        } finally {
            loginCommand.setHandled();
        }
    }

    /**
     * Handles a public key request.
     */
    private void handleKeyRequest(NamedDataRequest request) {
        Session session = request.getSession();
        // Works like the password path: a key marker left by an earlier key attempt never counts.
        session.removeAttribute(pendingKeyAttribute);

        String user = request.getFirstText();
        String keyType = request.getSecondText();
        try {
            // Build the public key from the request.
            PublicKey sessionKey = new KeyGenerator(
                    session, request.getName3(), request.getDataBytes()
            ).execute().getPublicKey();

            KeyResult keyResult = new KeyResult(user, sessionKey);
            // The KeyResult returned by post supplies the account data if this step completes the
            // login.
            keyResult = session.post(keyResult);

            if (request.getExtraBytes() == null) {
                // No extra data, so only the key is answered.
                sendKeyExchange(session, request);
            } else {
                // Check the extra data against the built payload.
                byte[] encDataBytes = buildAuthPayload(session, user, keyType, request.getNameBytes(), request.getDataBytes());
                DataSender dataSender = new DataSender(
                        session, encDataBytes, request.getExtraBytes(), sessionKey
                );
                // If execute throws, the steps below are skipped and the catch clauses decide the
                // reply.
                dataSender.execute();

                // The marker stored here is the PublicKey, while the password step stores the
                // password string; only whether the marker is null is checked.
                if (session.getAttribute(pendingUserAttribute) == null) {
                    // Password step not done yet: remember the key and report partial success.
                    session.setAttribute(pendingKeyAttribute, sessionKey);
                    sendFailure(session, failureMessages, true);
                } else {
                    session.removeAttribute(pendingUserAttribute);

                    SessionAttributes.setAccount(keyResult.getAccount(), session);
                    SessionAttributes.setGroup(keyResult.getAccountProperties(), session);
                    SessionAttributes.setQuota(keyResult.getAccountOptions(), session);

                    new LoginEvent(session, user, true, "").fire();
                    // The second text passed to acceptLogin is the same value read earlier as
                    // keyType.
                    acceptLogin(session, user, request.getSecondText());
                }
            }
        } catch (Request.RequestException e) {
            // A request failure is reported just as on the password path: a failure reply and a
            // failed LoginEvent.
            sendFailure(session, user, failureMessages, e.getMessage());
            new LoginEvent(session, user, false, e.getMessage() != null ? e.getMessage() : e.toString()).fire();
        } catch (Throwable e) {
            // Any other Throwable, for example from building the key or from DataSender, closes
            // the session with code 11 instead of sending a failure reply.
            disconnect(session, 11, SessionAuthHandler.strings[3]);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Builds the bytes that the request's extra data is checked against.
     */
    private byte[] buildAuthPayload(Session session, String user, String keyType, byte[] keyName, byte[] keyData) throws Exception {
        // The write order fixes the byte layout: session bytes, the value 50, user, key type, a
        // fixed string, a true flag, key name, key data. Changing the order changes the bytes
        // given to DataSender. The strings are written with the charset in strings[2].
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        BinaryIo.writeBytes(SessionAttributes2.getThirdBytes(session), stream);
        BooleanCodec.write(50, stream);
        BinaryIo.writeString(user, strings[2], stream);
        BinaryIo.writeString(keyType, strings[2], stream);
        BinaryIo.writeString(SessionAuthHandler.strings[1], strings[2], stream);
        BooleanValue.writeValue(true, stream);
        BinaryIo.writeBytes(keyName, stream);
        BinaryIo.writeBytes(keyData, stream);

        return stream.toByteArray();
    }

    private void sendKeyExchange(Session session, NamedDataRequest request) {
        // Used only when the request has no extra bytes; the reply echoes the request's key name
        // and data.
        new KeyDelivery(session, request.getName3(), request.getDataBytes()).create().send();
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= '!'; }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = ';'; break;
                case 1: c = '1'; break;
                case 2: c = 'm'; break;
                case 3: c = '('; break;
                default: c = '!';
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
