/*
 * Turns a class name into its Class object as a reusable unary function. evaluate calls
 * Class.forName, which also initializes the class, and sends a ClassNotFoundException to
 * processError. The constructor flag decides what happens next: wrap and rethrow the exception as
 * unchecked, or log a warning and return null.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassForName extends UnaryFunction<String, Class> {

    /**
     * When true, a missing class escapes as an unchecked RuntimeException. When false, callers
     * must be ready for a null result.
     */
    private final boolean rethrowError;

    public ClassForName(boolean rethrowError) {
        this.rethrowError = rethrowError;
    }

    @Override
    public Class evaluate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return processError(e);
        }
    }

    /**
     * The first messages entry names the logger and the second is the warning text. The exception
     * is attached so its stack trace is logged too.
     */
    private Class processError(ClassNotFoundException e) {
        if (rethrowError) {
            throw new RuntimeException(e);
        }
        Logger.getLogger(messages[0]).log(Level.WARNING, messages[1], e);
        return null;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-character inputs get this extra XOR. Longer inputs reach decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat with period five, so index 7 reuses the key of index 2.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = {decode(toChars("")),
            decode(toChars(""))};
}
