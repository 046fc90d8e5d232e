/*
 * A web message for an account request that reads no request parameters of its own. Its name is
 * decoded once when the class loads, and accept passes the message to a DeleteKeyMessage.Handler
 * such as ManageKeystoreHandler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteKeyMessage extends AccountMsg {

	private static final String NAME;

	static {
		NAME = xorDecode(xorToChars(""));
	}

	public DeleteKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * The cast has no check, so a handler that does not implement Handler makes this throw
	 * ClassCastException.
	 */
	@Override
	protected void accept(final EventHandler h) {
		((Handler) h).handle(this);
	}
    /**
     * A one-character input is XORed with 80 here. xorDecode then XORs index 0 again with 8, so
     * its net key is 80 ^ 8. Longer inputs pass through unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }
    /**
     * XORs each char in place with a key that cycles every five positions (8, 18, 73, 60, 80),
     * then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 8 : (i % 5 == 1) ? 18 : (i % 5 == 2) ? 73 : (i % 5 == 3) ? 60 : 80;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DeleteKeyMessage message);
    }
}
