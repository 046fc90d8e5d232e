/*
 * Prints a configured message on standard output and also returns it as the action's result
 * message. Its description and single memo property descriptor are built at class initialisation
 * from prepare and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {

    /**
     * These initialisers call the static methods below. That is allowed because only fields, not
     * methods, must be declared before use in static initialisers.
     */
    private static final String DESCRIPTION = decode(prepare(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {new PropertyDescriptor(decode(prepare("")),
            true, new MemoField()), SystemOutAction.LOG_ACTION_DESCRIPTOR};
    private String message;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void execute() throws Exception {
        // A null message prints "null" and leaves resultMessage null.
        System.out.println(this.message);
        this.resultMessage = this.message;
    }

    /**
     * A one-character literal gets an extra XOR with 0x47, equal to decode's index-4 key, before
     * decode applies its own keys.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // a single character is masked once more with its own key
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    /**
     * Index i uses the key chosen by i % 5, so index 6 uses key 126, the same as index 1. The char
     * array is overwritten and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
