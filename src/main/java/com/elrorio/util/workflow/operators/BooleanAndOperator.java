/*
 * Computes a logical AND of two Boolean arguments. It returns Boolean.TRUE only when both are
 * true, and Boolean.FALSE otherwise, including when either is null. The display text is built once
 * at class load by passing a string through toCharBuffer and then decode, and toString returns it.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

public final class BooleanAndOperator extends BinaryFunction<Object, Object, Object> {

    private static final String label = decode(toCharBuffer(""));

    @Override
    public Object evaluate(Object arg1, Object arg2) {
        if (arg1 == null || arg2 == null) {
            return Boolean.FALSE;
        }
        // A non-null argument that is not a Boolean throws ClassCastException here instead of
        // yielding FALSE.
        boolean a = ((Boolean) arg1);
        boolean b = ((Boolean) arg2);
        return a && b ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The class holds no instance fields, so any two instances of this final class count as
        // equal.
        return true;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns the characters unchanged unless there is exactly one. A lone character is XORed with
     * 5 here and with 21 by decode at index 0, a net 5 ^ 21 = 16.
     */
    private static char[] toCharBuffer(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // XOR-decodes the buffer in place with a repeating five-value key
    private static String decode(char[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            // The key is chosen by position modulo 5, so index 7 gives 7 % 5 = 2 and takes key 64.
            switch (i % 5) {
                case 0:
                    buffer[i] = (char) (buffer[i] ^ 21);
                    break;
                case 1:
                    buffer[i] = (char) (buffer[i] ^ 18);
                    break;
                case 2:
                    buffer[i] = (char) (buffer[i] ^ 64);
                    break;
                case 3:
                    buffer[i] = (char) (buffer[i] ^ 107);
                    break;
                default:
                    buffer[i] = (char) (buffer[i] ^ 5);
                    break;
            }
        }
        return new String(buffer).intern();
    }
}
