/*
 * Immutable index key that names one account within a domain, and dispatches itself to a matching
 * Handler through the visitor pattern. Code that processes keys calls accept, which calls back the
 * handler's visit overload for exactly this type. The handler can therefore choose behaviour per
 * key kind without instanceof checks. Both parts are checked non-null once at construction and
 * never change afterwards.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class AccountKey implements IndexKey<AccountKey.Handler> {

    private final String domain;
    private final String account;

    /**
     * Each argument is asserted non-null before it is stored, so getters never return null and
     * callers need no null handling.
     */
    public AccountKey(String domain, String account) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(account);
        this.account = account;
    }

    /**
     * Double dispatch: returns whatever the handler's visit returns, and any VisitorException
     * thrown by the handler propagates unchanged.
     */
    public Object accept(AccountKey.Handler handler) throws Visitable.VisitorException {
        return handler.visit(this);
    }

    public String getDomain() {
        return domain;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Debug text: the two static prefixes, each part wrapped in single quotes, and a closing brace
     * at the end.
     */
    public String toString() {
        return strings[1] + domain + '\'' + strings[0] + account + '\'' + '}';
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Input of exactly one char is XORed with the last key of the five-step cycle; input of any
     * other length comes back unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key that repeats every five positions, then the result is
     * interned so equal texts share one instance.
     */
    private static String decodeString(char[] decodedChars) {
        for (int i = 0; i < decodedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 24;
                    break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }

    /**
     * Callback type for accept; an implementer supplies one visit per key class it handles.
     */
    public interface Handler extends Visitable.VisitorBase {
        Object visit(AccountKey key) throws Visitable.VisitorException;
    }
}
