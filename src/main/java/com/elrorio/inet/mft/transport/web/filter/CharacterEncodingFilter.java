/*
 * Applies a configured character encoding to requests and responses, but only when an encoding is
 * set and the force flag is true. Otherwise isSkipFiltering makes the base class pass the request
 * straight on.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter
        extends OncePerRequestFilter {

	private static final String FORCE_ENCODING_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String ENCODING_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$

	private String encoding;
	private boolean forceEncoding;

	public void init(FilterConfig config)
			throws ServletException {
		this.encoding = config.getInitParameter(ENCODING_PARAM);
		// A missing value, or any value other than "true", gives false, which turns the filter off
		// entirely.
		this.forceEncoding = Boolean.valueOf(config.getInitParameter(
				FORCE_ENCODING_PARAM)).booleanValue();
	}

	public void destroy() {
		this.encoding = null;
		this.forceEncoding = false;
	}

	@Override
	protected boolean isSkipFiltering(HttpServletRequest request) {
		return encoding == null || !forceEncoding;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response,
			FilterChain chain)
			throws IOException,
			ServletException {

		// An encoding the client already declared is kept; only the response encoding is always
		// overwritten.
		if ( request.getCharacterEncoding() == null ) {
			request.setCharacterEncoding(encoding);
		}
		response.setCharacterEncoding(encoding);

		// The encodings are set before the chain runs because the request encoding has no effect
		// once parameters have been read.
		chain.doFilter(request,
				response);
	}

    private static String xorDecode(char[] xorChars) {
        for (int i = 0, length = xorChars.length; i < length; i++)
            xorChars[i] ^= (i % 5 == 0 ? 0x1E : (i % 5 == 1 ? 0x5B : (i % 5 == 2 ? 0x27 : (i % 5 == 3 ? 0x7B : 0x3A))));
        return new String(xorChars).intern();
    }

    private static char[] xorChars(String tmp) {
        char[] chars = tmp.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

}
