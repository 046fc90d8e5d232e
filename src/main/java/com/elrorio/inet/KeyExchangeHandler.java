/*
 * Handles triple events. For a NamedDataRequest it generates a key through KeyGenerator and posts
 * a KeyResult to the session, then either sends a KeyDelivery or, when the request carries extra
 * bytes, sends a built packet through DataSender, stores account, group and quota on the session,
 * fires a successful LoginEvent and accepts the login. Any other event type gets a failure
 * response built with defaultNames. An Exception produces a failure response and a failed
 * LoginEvent, any other Throwable disconnects with code 11, and the request is marked handled on
 * every outcome.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class KeyExchangeHandler extends BaseHandler {

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * One-element array holding strings[1], the same constant that buildPacket writes as its fifth
     * field.
     */
    private static final String[] defaultNames = {strings[1]};

    public KeyExchangeHandler(String group) {
        super(group);
    }

    public void handle(AbstractTripleEvent event) {
        Session session = event.getSession();
        // prepare runs before the type check, so it also applies when the event is rejected.
        prepare(session);
        if ((event instanceof NamedDataRequest)) {
            handleRequest((NamedDataRequest) event);
        } else {
            // Events that are not a NamedDataRequest get only this failure response, with false as
            // the flag; no LoginEvent is fired for them.
            sendFailure(session, defaultNames, false);
        }
        // Reached on both branches; for a NamedDataRequest, handleRequest has already marked it
        // handled in its finally block.
        event.setHandled();
    }

    private void handleRequest(NamedDataRequest request) {
        Session session = request.getSession();
        String cipherName = request.getFirstText();
        String macAlgoName = request.getSecondText();
        try {
            // Key generation uses the request's name3 and data bytes, and only the resulting
            // public key is kept.
            PublicKey ourPubKey = new KeyGenerator(session, request.getName3(), request.getDataBytes()).execute().getPublicKey();

            // The KeyResult returned by post supplies the account, properties and options that are
            // stored on the success path.
            KeyResult keys = session.post(new KeyResult(cipherName, ourPubKey));

            // A null value selects the KeyDelivery path, which sets no session attributes and
            // fires no LoginEvent.
            if (request.getExtraBytes() == null) {
                startSession(session, request);
            } else {
                byte[] initSessionPacket = buildPacket(session, cipherName, macAlgoName, request.getNameBytes(), request.getDataBytes());
                // Sends the built packet together with the request's extra bytes and the generated
                // public key.
                new DataSender(session, initSessionPacket, request.getExtraBytes(), ourPubKey).execute();

                // All three attributes are stored before the success LoginEvent is fired.
                SessionAttributes.setAccount(keys.getAccount(), session);
                SessionAttributes.setGroup(keys.getAccountProperties(), session);
                SessionAttributes.setQuota(keys.getAccountOptions(), session);

                new LoginEvent(session, cipherName, true, "").fire();
                acceptLogin(session, cipherName, request.getSecondText());
            }
        } catch (Exception ex) {
            // The failure response carries the exception message; the LoginEvent that follows
            // falls back to ex.toString() when that message is null.
            sendFailure(session, cipherName, defaultNames, ex.getMessage());
            new LoginEvent(session, cipherName, false, ex.getMessage() != null ? ex.getMessage() : ex.toString()).fire();
        } catch (Throwable ex) {
            // Throwables that are not Exceptions fire no LoginEvent and end the session with code
            // 11 and strings[2].
            disconnect(session, 11, strings[2]);
        } finally {
            // Runs on success, on failure and after a disconnect alike.
            request.setHandled();
        }
    }

    // Assembles the data that is passed to the sender along with the request's extra bytes
    private byte[] buildPacket(Session session, String cipherName, String macAlgoName, byte[] labelBytes, byte[] publisherBytes) throws Exception {
        // Field order: the session's third bytes, 50, cipher name, MAC name, strings[1], true,
        // label bytes, publisher bytes. Each string is written with strings[0] as its charset
        // argument.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BinaryIo.writeBytes(SessionAttributes2.getThirdBytes(session), baos);
        BooleanCodec.write(50, baos);
        BinaryIo.writeString(cipherName, strings[0], baos);
        BinaryIo.writeString(macAlgoName, strings[0], baos);
        BinaryIo.writeString(strings[1], strings[0], baos);
        BooleanValue.writeValue(true, baos);
        BinaryIo.writeBytes(labelBytes, baos);
        BinaryIo.writeBytes(publisherBytes, baos);

        return baos.toByteArray();
    }

    private void startSession(Session session, NamedDataRequest request) {
        // The delivery is built with create() and then sent at once.
        new KeyDelivery(session, request.getName3(), request.getDataBytes()).create().send();
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x2));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String decodeString(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ decodeShift(i)));
        }
        return new String(array).intern();
    }

    /**
     * Cases 3 and 4 both give 2, so indices 3, 4, 8 and 9 all XOR with 2.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 126;
            case 1:
                return 35;
            case 2:
                return 112;
            case 3:
                return 2;
        }
        return 2;
    }
}
