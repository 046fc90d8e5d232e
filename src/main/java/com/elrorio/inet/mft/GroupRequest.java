/*
 * Carries a group name to GroupRequestHandler implementations and returns the Group one of them
 * resolves through setGroup; accept passes back handleGroupRequest's boolean, and onNotHandled
 * throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public final class GroupRequest implements Request<GroupRequestHandler> {
    private final String name;
    private Group group;

    /**
     * The name is not checked, so it may be null.
     */
    public GroupRequest(String name) {
        this.name = name;
    }

    public boolean accept(GroupRequestHandler handler, EventContext ctx) throws RequestException {
        return handler.handleGroupRequest(this, ctx);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
    }

    @Override
    public String toString() {
        // Entry 1 precedes the quoted name and entry 0 the group; a group that has not been set
        // prints as null.
        return strings[1] + name + '\'' + strings[0] + group + '}';
    }

    private static final String strings[] = new String[] {
        decodeString(unmaskChars("")), decodeString(unmaskChars(""))
    };

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the result; index 8
     * gives 8 % 5 = 3 and takes the case-3 key, while indexes 4 and 9 take the default.
     */
    private static String decodeString(final char[] codedChars) {
        int i = 0;
        final char chars[] = codedChars;
        for (int l = chars.length; i < l; i++) {
            final char _tmp = chars[i];
            int rand;
            switch (i % 5) {
                default:
                    rand = 61;
                break;

                case 0: // '\0'
                    rand = 49;
                    break;

                case 1: // '\001'
                    rand = 24;
                    break;

                case 2: // '\002'
                    rand = 122;
                    break;

                case 3: // '\003'
                    rand = 73;
                    break;
            }
            chars[i] = (char) (_tmp ^ rand);
        }

        return (new String(chars)).intern();
    }

    /**
     * A one-char input is first XORed with the default key's value; toCharArray gives a fresh
     * array for decodeString to overwrite.
     */
    private static char[] unmaskChars(String input) {
        final char chars[] = input.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3d;
        return chars;
    }
}
