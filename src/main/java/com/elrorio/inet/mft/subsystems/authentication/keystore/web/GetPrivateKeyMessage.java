/*
 * Carries a request to download a generated private key. Its one parameter is a hash that
 * ManageKeystoreHandler compares with the MD5 of the key bytes kept in the HTTP session. accept
 * routes the message to a GetPrivateKeyMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GetPrivateKeyMessage extends AccountMsg {

	private static final String PARAM_HASH = "";
	private static final String NAME;

	static {
		NAME = xorDecode(xorToChars(""));
	}

	public GetPrivateKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Can be null when the parameter is absent. In that case the handler's hash.equals(null) is
	 * false and the response is a 404.
	 */
	public String getHash() {
		return requestContext.getParameter(PARAM_HASH);
	}

	@Override
	protected void accept(EventHandler h) {
		((Handler) h).handle(this);
	}
    /**
     * A single-character input is XORed with 119 before xorDecode applies its own key at index 0.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }
    /**
     * Chars are XORed by position with the repeating keys 21, 90, 71, 126, 119, and the result is
     * interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 21 : (i % 5 == 1) ? 90 : (i % 5 == 2) ? 71 : (i % 5 == 3) ? 126 : 119;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(GetPrivateKeyMessage message);
    }
}
