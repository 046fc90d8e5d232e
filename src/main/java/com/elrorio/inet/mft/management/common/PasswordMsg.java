/*
 * A manager message that carries a password along with its session and id. createOutgoing draws a
 * fresh id by firing a GetIdRequest. The constructor rejects a null password. The parameters
 * string holds the id between constants and does not include the password. accept ignores the
 * handler it is given.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PasswordMsg extends ManagerMsg {

    public static PasswordMsg createOutgoing(Session session, String password) {
        // fire() asserts that some handler supplied an id, so this fails for a session without an
        // id handler.
        return new PasswordMsg(session, (new GetIdRequest(session)).fire().getId(), password);
    }

    /**
     * The id is stored as given. Only createOutgoing draws a new one.
     */
    public PasswordMsg(Session session, long id, String password) {
        super(session, id);
        // This check runs after super, so the superclass constructor has already run when a null
        // password fails.
        Assert.notNull(password);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[2] + id + strings[1];
    }

    protected void accept(EventHandler h) {
    }

    private final String password;
    private static final String strings[] = {
        decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))
    };

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char array gets this extra XOR before decode.
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 124; break;
                case 1: key = 103; break;
                case 2: key = 42; break;
                case 3: key = 76; break;
                default: key = 100; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one pooled String instance.
        return new String(chars).intern();
    }

}
