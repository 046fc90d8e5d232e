/*
 * Session handler that, when a session is bound, binds itself to ChannelChunk on that session and
 * registers a shared DatagramListener. execute answers a message number by sending a
 * KeyValueCommand with type value 8 and two decoded constants.
 */
package com.elrorio.inet;

public class HandlerRegistrar extends AbstractSessionHandler {

    /**
     * Static, so every HandlerRegistrar registers this same single DatagramListener instance on
     * every session.
     */
    private static final EventHandler2[] handlers = {new DatagramListener()};

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    @Override
    public void handle(BindEvent event) {
        Session session = event.getSession();

        // The ChannelChunk binding is made before the shared handlers are registered.
        session.bind(ChannelChunk.class, this);
        registerHandlers(session, handlers);
    }

    @Override
    protected void execute(Session session, long messageNo) {
        // The command takes the caller's messageNo, 8, and the two constants, and is sent as soon
        // as it is built.
        new KeyValueCommand(session, messageNo, 8, strings[0], strings[1]).send();
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'v'));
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
     * Five-step cycle; for example, index 2 gives 2 % 5 = 2 and uses 19.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 16;
            case 1:
                return 27;
            case 2:
                return 19;
            case 3:
                return 121;
        }
        return 118;
    }

}
