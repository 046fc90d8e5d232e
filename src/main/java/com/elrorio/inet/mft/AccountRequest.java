/*
 * Carries an account name to AccountRequestHandler implementations and returns the Account one of
 * them resolves. accept hands the request to handleAccountRequest and passes back its boolean, and
 * a handler that resolves it stores the result with setAccount. onNotHandled throws
 * RequestNotHandledException naming this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public final class AccountRequest implements Request<AccountRequestHandler> {

    private final String name;
    private Account account;

    public static int instanceCount;

    public AccountRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public boolean accept(AccountRequestHandler handler, EventContext ctx) throws RequestException {
        return handler.handleAccountRequest(this, ctx);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    @Override
    public String toString() {
        // Entry 1 precedes the quoted name and entry 0 the account; an account that has not been
        // set prints as null.
        return strings[1] + name + '\'' + strings[0] + account + '}';
    }


    /**
     * Built during class initialization, before any instance exists, so toString finds both
     * entries filled.
     */
    private static final String strings[] = new String[] {
        decodeString(unmaskChars("")),
        decodeString(unmaskChars(""))
    };

    /**
     * XORs each char in place with a key picked by index modulo 5, then interns the result; index
     * 7 gives 7 % 5 = 2 and takes the case-2 key, while indexes 4 and 9 take the default.
     */
    private static String decodeString(final char[] codedChars) {
        int i = 0;
        final char chars[] = codedChars;
        for (int l = chars.length; i < l; i++) {
            final char _tmp = chars[i];
            int rand;
            switch (i % 5) {
                default:
                    rand = 11;
                break;
                case 0: // '\0'
                    rand = 109;
                    break;

                case 1: // '\001'
                    rand = 94;
                    break;

                case 2: // '\002'
                    rand = 113;
                    break;

                case 3: // '\003'
                    rand = 74;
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
            chars[0] ^= 11;
        return chars;
    }

}
