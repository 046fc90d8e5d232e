/*
 * Abstract base for PGP actions on mail messages that splits message text at BODY_SEPARATOR into
 * the part before it and the part after it. The MailMessage overload serializes the message, turns
 * the bytes into a String with StringTools.decode and CHARSET, and passes that text to the String
 * overload.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {
    protected static final String BODY_SEPARATOR = unscramble(scramble(""));
    protected static final String CHARSET = unscramble(scramble(""));

    protected String[] splitMessageData(MailMessage message) throws Exception {
        return splitMessageData(StringTools.decode(message.serialize(), CHARSET));
    }

    protected String[] splitMessageData(String message) throws Exception {
        // Text before the separator is the old body (null if there is none); the rest is the new data.
        int insertIndex = message.indexOf(BODY_SEPARATOR);
        // The test is > 0, not >= 0, so a separator at index 0 counts as absent: oldBody is null
        // and newBody is the whole message, separator included.
        String oldBody = insertIndex > 0 ? message.substring(0, insertIndex) : null;
        // Only the first separator splits: "ab" + BODY_SEPARATOR + "cd" gives {"ab", "cd"}, and
        // any later separator stays inside newBody.
        String newBody = insertIndex > 0 ? message.substring(insertIndex + BODY_SEPARATOR.length()) : message;
        return new String[]{oldBody, newBody};
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String string) {
        char[] originalChars = string.toCharArray();
        // A one-char input is XORed here with 0x4f; input of any other length passes through
        // unchanged as a char array.
        if (originalChars.length == 1) {
            originalChars[0] ^= 0x4f;
        }
        return originalChars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String unscramble(char[] originalChars) {
        for (int i = 0, originalCharsLength = originalChars.length; i < originalCharsLength; i++) {
            char saveChar = originalChars[i];
            int scrambleValue;
            // The key depends on i % 5: i = 7 gives 2 and so key 57, while positions 0, 5 and 10
            // use 43.
            switch (i % 5) {
                case 1:
                    scrambleValue = 89;
                    break;
                case 2:
                    scrambleValue = 57;
                    break;
                case 3:
                    scrambleValue = 26;
                    break;
                case 4:
                    scrambleValue = 79;
                    break;
                default:
                    scrambleValue = 43;
            }
            originalChars[i] = (char) (saveChar ^ scrambleValue);
        }
        return new String(originalChars).intern();
    }

}
