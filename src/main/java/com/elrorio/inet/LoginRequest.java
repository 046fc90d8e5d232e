/*
 * A pending message holding a user name and a password as byte arrays. The String constructor
 * takes its command id from ByteCommandBase.nextId and encodes both values with the charset named
 * by strings[1]. getUser and getPassword decode with the same charset, so text the charset can
 * represent comes back unchanged. getParametersString includes the decoded password.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class LoginRequest extends PendingMessage {

    private final byte[] user;
    private final byte[] password;

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    /**
     * Both arrays must be non-null; they are stored as given, not copied.
     */
    public LoginRequest(Session session, long commandId, byte[] user, byte[] password) {
        super(session, commandId);
        Assert.notNull(user); this.user = user;
        Assert.notNull(password); this.password = password;
    }

    /**
     * Unlike the byte constructor, this one does not take a caller-chosen id; it asks
     * ByteCommandBase.nextId(session) for one.
     */
    public LoginRequest(Session session, String user, String password) {
        this(
                session, ByteCommandBase.nextId(session),
                StringTools.encode(user, strings[1]),
                StringTools.encode(password, strings[1])
        );
    }

    public byte[] getUserBytes() { return user; }
    /**
     * Decodes on each call, with the same charset the String constructor used to encode.
     */
    public String getUser() { return StringTools.decode(user, strings[1]); }
    public byte[] getPasswordBytes() { return password; }
    public String getPassword() { return StringTools.decode(password, strings[1]); }
    @Override
    public String getName() { return strings[0]; }
    @Override
    public String getParametersString() { return strings[2] + id + strings[4] + getUser() + strings[3] + getPassword(); }
    @Override
    protected void accept(EventHandler eventHandler) { ((PairRequestVisitor)eventHandler).visit(this); }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= '^'; }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 8; break;
                case 1: c = 'a'; break;
                case 2: c = '&'; break;
                case 3: c = '}'; break;
                default: c = '^';
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
