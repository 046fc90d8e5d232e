package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Common logic for processing specific types of requests
 */
public abstract class RequestProcessor {

    public static int counter = 0;

    private static final String checkMessage = decryptString(stringToChars(""));
    protected static final Resource2 prototype = new AckMessage();

    /**
     * Returns class of the processed message.
     *
     * @return message class
     */
    public abstract Class getMessageClass();

    /**
     * Executes processing of message.
     *
     * @param request request message
     * @param session current session
     * @throws java.io.IOException in case of I/O error
     */
    public abstract void execute(Resource2 request, TransferSession session) throws IOException;

    /**
     * Checks that the request is of the processed message class.
     *
     * @param request request message to check
     */
    protected void checkType(Resource2 request) {
        Assert.areEqual(request.getClass(), getMessageClass(), checkMessage);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 85;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x9;
                    break;
                case 1:
                    decrypted[i] ^= 0x8;
                    break;
                case 2:
                    decrypted[i] ^= 0x4;
                    break;
                case 3:
                    decrypted[i] ^= 0x6b;
                    break;
                default:
                    decrypted[i] ^= 0x55;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
