/*
 * Request that carries two non-null strings to StringPairRequestHandler implementations; accept
 * returns the handler's handle result, and onNotHandled throws RequestNotHandledException for this
 * request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class StringPairRequest implements Request<StringPairRequestHandler> {

    private final String first;
    private final String second;

    public StringPairRequest(String first, String second) {
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }

    @Override
    public boolean accept(StringPairRequestHandler handler, EventContext ctx) throws RequestException {
        return handler.handle(this, ctx);
    }

    @Override
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public String toString() {
        // Entry 0 precedes the quoted first string and entry 1 the quoted second, and a closing
        // brace ends the text.
        return strings[0] + first + '\'' + strings[1] + second + '\'' + '}';
    }

    /**
     * Filled during class initialization, before any instance can call toString.
     */
    private static final String strings[] = { decodeString(unmaskChars("")), decodeString(unmaskChars("")) };

    /**
     * XORs each char in place with a key picked by index modulo 5 and interns the result; index 6
     * gives 6 % 5 = 1 and takes the case-1 key, while indexes 4 and 9 take the default.
     */
    private static String decodeString(final char[] codedChars) {
        int i = 0;
        final char chars[] = codedChars;
        for(int l = chars.length; i < l; i++) {
            final char _tmp = chars[i];
            int rand;
            switch(i % 5) {
                default:
                    rand = 1;
                    break;

                case 0: // '\0'
                    rand = 111;
                    break;

                case 1: // '\001'
                    rand = 10;
                    break;

                case 2: // '\002'
                    rand = 102;
                    break;

                case 3: // '\003'
                    rand = 107;
                    break;
            }
            chars[i] = (char)(_tmp ^ rand);
        }

        return (new String(chars)).intern();
    }

    /**
     * A one-char input is first XORed with the default key's value; toCharArray gives a fresh
     * array for decodeString to overwrite.
     */
    private static char[] unmaskChars(String input) {
        final char chars[] = input.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 1;
        return chars;
    }
}
