/*
 * Turns the outcome of a bound session's work into a status reply. On a BindEvent it binds itself
 * for Envelope2 on the session and adds the two shared listener handlers. The inherited
 * failure-handling logic later calls onSuccess or onFailure, and each sends one KeyValueCommand.
 * The status number is 0 on success, 3 when the failure is a HandleException, and 4 for any other
 * Throwable.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class FailureHandler extends AbstractFailureHandler {
    private static final EventHandler2[] handlers = {new FailureEventHandler(), new CommonEventHandler()};
    /**
     * Built once at class load through decodeToChars and then decodeToString; strings[0] goes with
     * both failure replies.
     */
    private static final String[] strings = {decodeToString(decodeToChars("")),
            decodeToString(decodeToChars("")),
            decodeToString(decodeToChars(""))};

    @Override
    public void handle(BindEvent event) {
        Session context = event.getSession();
        context.bind(Envelope2.class, this);

        addListeners(context, handlers);
    }

    @Override
    protected void onSuccess(Session context, long length) {
        new KeyValueCommand(context, length, 0, "", "").send();
    }

    @Override
    protected void onFailure(Session context, long length, Throwable t) {
        // Only HandleException and its subclasses get code 3 with strings[1]; every other
        // throwable gets code 4 with strings[2].
        if (t instanceof HandleException) {
            new KeyValueCommand(context, length, 3, strings[1], strings[0]).send();
        } else {
            new KeyValueCommand(context, length, 4, strings[2], strings[0]).send();
        }
    }

    /**
     * A one-char array is first XORed with the value the decoder uses as its fifth key; longer or
     * empty arrays pass through unchanged.
     */
    private static char[] decodeToChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'n';
        }

        return arr;
    }

    private static String decodeToString(char[] arr) {
        // Each char is XORed in place with a key picked by i % 5, so indexes 0, 5 and 10 share a
        // key; the result is interned so equal strings share one instance.
        for (int i = 0, length = arr.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '6';
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 'L';
                    break;
                case 3:
                    key = 'j';
                    break;
                default:
                    key = 'n';
            }
            arr[i] ^= key;
        }
        return new String(arr).intern();
    }
}
