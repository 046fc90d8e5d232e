/*
 * Immutable index key that covers a whole domain and takes part in the same visitor scheme as the
 * other keys. accept hands the key to DomainKey.Handler.visit, so processing code branches on key
 * type by dispatch alone. The single domain part is asserted non-null once in the constructor and
 * is never reassigned.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class DomainKey implements IndexKey<DomainKey.Handler> {

    private final String domain;

    /**
     * The non-null check runs before the assignment, so a key never holds a null domain.
     */
    public DomainKey(String domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Returns the handler's result as is, and a VisitorException from the handler passes straight
     * through.
     */
    public Object accept(DomainKey.Handler handler) throws Visitable.VisitorException {
        return handler.visit(this);
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Debug text: a static prefix, the domain in single quotes, and a closing brace.
     */
    public String toString() {
        return strings + domain + '\'' + '}';
    }

    private static final String strings = decodeString(decodeChars(""));

    /**
     * Only one-char input is changed, by XOR with the fifth key of the cycle; all other input is
     * returned untouched.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 75;
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its position modulo five, then interns the result.
     */
    private static String decodeString(char[] decodedChars) {
        for (int i = 0; i < decodedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 75;
                    break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }

    /**
     * Visitor callback for DomainKey.accept.
     */
    public interface Handler extends Visitable.VisitorBase {
        Object visit(DomainKey key) throws Visitable.VisitorException;
    }
}
