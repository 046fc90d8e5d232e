package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Command carrying a byte payload.
 */
public class PayloadEvent extends PendingMessage {

    private final byte[] payload;
    private static final String[] labels = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))
    };

    /**
     * Constructs new command with given parameters.
     *
     * @param session session, that sent this command
     * @param number command number
     * @param payload payload content
     */
    public PayloadEvent(Session session, long number, byte[] payload) {
        super(session, number);

        Assert.notNull(payload);

        this.payload = payload;
    }

    /**
     * Constructs new command with given parameters.
     *
     * @param session session, that sent this command
     * @param payload payload content
     */
    public PayloadEvent(Session session, String payload) {
        this(session, ByteCommandBase.nextId(session), StringTools.encode(payload, labels[2]));
    }

    /**
     * Returns payload content.
     *
     * @return payload content
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Returns payload content as string object.
     *
     * @return payload content as string
     */
    public String getPayloadText() {
        return StringTools.decode(payload, labels[2]);
    }

    /**
     * Returns name of the event.
     *
     * @return name of the event
     */
    @Override
    public String getName() {
        return labels[3];
    }

    /**
     * Returns string representation of this event parameters.
     *
     * @return string representation of this <code>Event</code> object.
     * @see #toString
     */
    @Override
    public String getParametersString() {
        return labels[1] + id + labels[0] + getPayloadText();
    }

    /**
     * Used for Event dispatching.
     *
     * @param handler message handler
     * @see com.elrorio.util.event.EventHandler
     */
    @Override
    protected void accept(EventHandler handler) {
        ((PayloadEventHandler) handler).onPayload(this);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 54;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x3f;
                    break;
                case 1:
                    decrypted[i] ^= 1;
                    break;
                case 2:
                    decrypted[i] ^= 8;
                    break;
                case 3:
                    decrypted[i] ^= 0x13;
                    break;
                default:
                    decrypted[i] ^= 0x36;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
