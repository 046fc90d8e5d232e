/*
 * Compares two Number arguments for equality after converting each with longValue. It returns
 * Boolean.TRUE when the long values match, and Boolean.FALSE otherwise or when either is null. The
 * display text is derived once at class load through toCharBuffer then decode.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

public final class NumberEqualsOperator extends BinaryFunction<Object, Object, Object> {

    private static final String label = decode(toCharBuffer(""));

    @Override
    public Object evaluate(Object arg1, Object arg2) {
        if (arg1 == null || arg2 == null) {
            return Boolean.FALSE;
        }
        // longValue drops any fraction, so 2.7 and 2.2 both become 2 and compare equal, while
        // Integer 5 and Long 5 also match. A non-Number argument throws ClassCastException.
        long a = ((Number) arg1).longValue();
        long b = ((Number) arg2).longValue();
        return a == b ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The class holds no instance fields, so any two instances of this final class are equal.
        return true;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * A single character is XORed with 6 here and with 13 by decode at index 0, a net 6 ^ 13 = 11.
     */
    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes the buffer in place with a repeating five-value key
    private static String decode(char[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            // Index 9 gives 9 % 5 = 4, which falls to the default key 6.
            switch (i % 5) {
                case 0:
                    buffer[i] = (char) (buffer[i] ^ 13);
                    break;
                case 1:
                    buffer[i] = (char) (buffer[i] ^ 23);
                    break;
                case 2:
                    buffer[i] = (char) (buffer[i] ^ 75);
                    break;
                case 3:
                    buffer[i] = (char) (buffer[i] ^ 27);
                    break;
                default:
                    buffer[i] = (char) (buffer[i] ^ 6);
                    break;
            }
        }
        return new String(buffer).intern();
    }
}
