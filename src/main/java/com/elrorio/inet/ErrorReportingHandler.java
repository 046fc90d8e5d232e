/*
 * Sets up each newly bound session and answers requests with a KeyValueCommand carrying a numeric
 * status. handle registers this object for LoginRequest and attaches the default handlers, while
 * replyOk and replyError override RenameFileHandler's reply steps.
 */
package com.elrorio.inet;

public class ErrorReportingHandler extends RenameFileHandler {

    /**
     * Built once in the static block, so the same PrimaryTask and DatagramListener instances are
     * attached to every bound session.
     */
    private static final EventHandler2[] defaultHandlers;

    private static final String[] strings = new String[3];

    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));

        defaultHandlers = new EventHandler2[]{new PrimaryTask(), new DatagramListener()};
    }

    @Override
    public void handle(BindEvent bindEvent) {
        Session session = bindEvent.getSession();
        session.bind(LoginRequest.class, this);
        attachAll(session, defaultHandlers);
    }

    @Override
    protected void replyOk(Session session, long id) {
        new KeyValueCommand(session, id, 0, "", "").send();
    }

    @Override
    protected void replyError(Session session, long id, Throwable cause) {
        // A SecurityException maps to status 3 and any other failure to status 4; both replies
        // reuse strings[1] as the last argument.
        if (cause instanceof SecurityException)
            new KeyValueCommand(session, id, 3, strings[0], strings[1]).send();
        else
            new KeyValueCommand(session, id, 4, strings[2], strings[1]).send();
    }

    // Reverses the XOR masking of an embedded string constant.
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length == 1) {
            // A one-character string is masked twice: with 43 here, then with 125 as index 0 in
            // decodeString.
            chars[0] = (char) (chars[0] ^ 43);
        }

        return chars;
    }

    private static String decodeString(char[] encodedString) {
        char[] decodedString = encodedString;

        for (int i = 0, n = decodedString.length; i < n; i++) {
            // The key cycles with the index modulo 5, so index 5 reuses 125 and index 9 uses 43;
            // the passed array is overwritten in place.
            switch (i % 5) {
                case 0:
                    decodedString[i] = (char) (decodedString[i] ^ 125);
                    break;
                case 1:
                    decodedString[i] = (char) (decodedString[i] ^ 26);
                    break;
                case 2:
                    decodedString[i] = (char) (decodedString[i] ^ 64);
                    break;
                case 3:
                    decodedString[i] = (char) (decodedString[i] ^ 119);
                    break;
                default:
                    decodedString[i] = (char) (decodedString[i] ^ 43);
                    break;
            }
        }

        return new String(decodedString).intern();
    }

}
