/*
 * A request message for the user list, handled through the nested Handler interface, which
 * ManageUsersHandler implements. Its name is computed once when the class loads, and it reports no
 * parameters. getDomain is overridden to take the context two enclosing levels above this
 * message's context, so the message expects to sit under that exact depth of nesting.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg extends AccountMsg {
    /**
     * Built at class initialization, so every getName call returns this same interned instance.
     */
    private static final String messageName = xorDecode(xorToChars(""));

    public ManageUsersMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return messageName;
    }

    @Override
    public String getParametersString() {
        return ""; //NON-NLS
    }

    /**
     * A handler not implementing ManageUsersMsg.Handler causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Walks two enclosing levels up from this message's context. The cast throws
     * ClassCastException if that object is not a Domain, and a missing level fails with
     * NullPointerException.
     */
    @Override
    public Domain getDomain() {
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public void getSortOrder() {

    }

    /**
     * Changes only a one-character input; with the 0x61 applied at index 0 in xorDecode, its net
     * change is XOR with 0x6e ^ 0x61 = 0x0f.
     */
    private static char[] xorToChars(String stringValue) {
        char[] chars = stringValue.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // The argument array is changed in place, using a key that repeats every five positions.
        char[] decodedChars = chars;
        for (int i = 0, charsLength = decodedChars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= 0x61;
                    continue;
                case 1:
                    decodedChars[i] ^= 0x17;
                    continue;
                case 2:
                    decodedChars[i] ^= 0x2a;
                    continue;
                case 3:
                    decodedChars[i] ^= 0x52;
                    continue;
                default:
                    decodedChars[i] ^= 0x6e;
                    continue;
            }
        }
        return new String(decodedChars).intern();
    }

    /**
     * ManageUsersHandler implements this and binds itself to this message class on a BindEvent.
     */
    public interface Handler extends EventHandler {
        void handle(ManageUsersMsg message);
    }
}
