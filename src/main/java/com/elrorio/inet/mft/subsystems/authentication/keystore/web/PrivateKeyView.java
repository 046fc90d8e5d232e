/*
 * Writes a byte array as the whole HTTP response, with a fixed content type and one extra header,
 * after discarding anything already set on the response. On a write failure it logs the error,
 * resets the response and sets status 500 instead of throwing.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PrivateKeyView extends AbstractView {

	private static final String FILENAME = decodeToString(encodeToChars(""));
	/**
	 * Holds the array passed in without copying it. Assert.notNull rejects null when the view is
	 * constructed.
	 */
	private final byte[] data;

	private static final String[] STRINGS;

	static {
		STRINGS = new String[]{
				decodeToString(encodeToChars("")),
				decodeToString(encodeToChars("")),
				decodeToString(encodeToChars("")),
				decodeToString(encodeToChars(""))
		};
	}

	protected PrivateKeyView(byte[] data) {
		Assert.notNull(data);
		this.data = data;
		setContentType(STRINGS[0]);
	}

	public final void render(HttpServletRequest rq, HttpServletResponse rp) {
		// reset clears headers and buffered output set by earlier code, so the content type and
		// header must be set after this call.
		rp.reset();
		rp.setContentType(getContentType());
		rp.setHeader(STRINGS[3], STRINGS[2]);
		OutputStream out = null;
		try {
			out = rp.getOutputStream();
			out.write(data);
			rp.setStatus(HttpServletResponse.SC_OK);
			rp.setContentLength(data.length);
		} catch (Exception e) {
			logger.log(Level.WARNING, STRINGS[1], e);
			rp.reset();
			rp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			// Closing in finally also covers the early return from the catch block.
			IOTools.close(out);
		}
	}
    /**
     * A lone character is XORed with 41 before decodeToString applies its own index-0 key.
     */
    private static char[] encodeToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 41;
        }
        return chars;
    }
    /**
     * XORs by position with the repeating keys 31, 126, 81, 40, 41 and interns the result.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 31 : (i % 5 == 1) ? 126 : (i % 5 == 2) ? 81 : (i % 5 == 3) ? 40 : 41;
        }
        return new String(chars).intern();
    }
}
