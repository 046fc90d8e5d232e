package com.elrorio.util;

/**
 * Three-tuple.
 */
public final class Three<F, S, T> {
    private F first;
    private S second;
    private T third;
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public static <F, S, T> Three<F, S, T> three(F first, S second, T third) {
        return new Three<F, S, T>(first, second, third);
    }

    public static <F> Three<F, F, F> three(F value) {
        return three(value, value, value);
    }

    public Three(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Three() {
        this(null, null, null);
    }

    public F getFirst() {
        return this.first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return this.second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    public T getThird() {
        return this.third;
    }

    public void setThird(T third) {
        this.third = third;
    }

    @Override
    public String toString() {
        return strings[0] + this.first + strings[2] + this.second + strings[1] + this.third + '}';
    }

    private static char[] decodeChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= ' ';
        }

        return c;
    }

    /**
     *
     * @param c chars
     * @return decoded string
     */
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= (char) switch (i % 5) {
                case 0 -> 'g';
                case 1 -> 'r';
                case 2 -> 'q';
                case 3 -> '\u0006';
                default -> ' ';
            };
        }

        return new String(c).intern();
    }

}
