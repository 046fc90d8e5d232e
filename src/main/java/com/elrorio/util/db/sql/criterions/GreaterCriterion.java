package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Field;

public class GreaterCriterion extends TerminalCriterion {

    private static final String operator;

    public GreaterCriterion(Field field, Object value) {
        super(field, value);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(field.getName());
        buffer.append(operator);
        return buffer.toString();
    }

    static { operator = decode(toKeyChars("")); }

    private static char[] toKeyChars(String string) {
        char[] keyChars = string.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= '?';
        }
        return keyChars;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(char[] keyChars) {
        char[] decodedChars = keyChars;
        for (int i = 0, n = decodedChars.length; i < n; i++) {
            int keyChar = -1;
            switch(i % 5) {
                case 0:
                    keyChar = '\u0000'+'\u0019';
                    break;
                case 1:
                    keyChar = '*';
                    break;
                case 2:
                    keyChar = 'u';
                    break;
                case 3:
                    keyChar = 'M';
                    break;
                case 4:
                    keyChar = '?';
                    break;
            }
            decodedChars[i] ^= keyChar;
        }
        return new String(decodedChars).intern();
    }

}
