/*
 * Immutable index key that names one group within a domain, and routes itself to GroupKey.Handler
 * through visitor-style double dispatch. A caller passes a handler to accept, which invokes the
 * visit overload for GroupKey and returns its result. The domain and group are each asserted
 * non-null in the constructor and are final, so the key's identity cannot change once it is built.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class GroupKey implements IndexKey<GroupKey.Handler> {

    private final String domain;
    private final String group;

    /**
     * The checks run before each assignment, so a null domain or group fails construction and no
     * partly filled key exists.
     */
    public GroupKey(String domain, String group) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(group);
        this.group = group;
    }

    /**
     * The return value and any VisitorException come straight from the handler.
     */
    public Object accept(GroupKey.Handler handler) throws Visitable.VisitorException {
        return handler.visit(this);
    }

    public String getDomain() {
        return domain;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Debug text: the two static prefixes, each part in single quotes, and a closing brace.
     */
    public String toString() {
        return strings[1] + domain + '\'' + strings[0] + group + '\'' + '}';
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * One-char input is XORed with the fifth cycle key; input of any other length is returned as
     * is.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 14;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo five, then interns the result so
     * equal texts share one instance.
     */
    private static String decodeString(char[] decodedChars) {
        for (int i = 0; i < decodedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 14;
                    break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }

    /**
     * Visitor callback for GroupKey.accept.
     */
    public interface Handler extends Visitable.VisitorBase {
        Object visit(GroupKey key) throws Visitable.VisitorException;
    }
}
