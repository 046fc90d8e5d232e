/*
 * Base class for filters whose own logic should run at most once per request, even when a forward
 * or include reaches the same filter again. doFilter marks the request with an attribute named
 * after the concrete class and then calls the subclass's doFilterInternal. A request that is
 * already marked, or that isSkipFiltering declines, is passed down the chain instead.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter
        implements Filter {

	protected static final String ALREADY_FILTERED_SUFFIX = xorDecode(xorChars(""));  //$NON-NLS-1$
	/**
	 * Public static flag read by every filter in this package; while it is false, each
	 * pass-through branch returns right after the chain call.
	 */
	public static boolean continueFlag = false;

	public final void doFilter(ServletRequest request,
			ServletResponse response,
			FilterChain chain)
			throws IOException,
			ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;

		if ( isAlreadyFiltered(httpRequest) || isSkipFiltering(httpRequest) ) {
			chain.doFilter(request,
					response);
			if ( !continueFlag ) {
				return;
			}
		}
		// The mark is set before delegating, so a forward inside doFilterInternal to a URL mapped
		// to this filter finds the attribute and is passed through.
		setAlreadyFiltered(httpRequest);
		doFilterInternal(httpRequest,
				httpResponse,
				chain);
	}

	protected String getAlreadyFilteredAttributeName() {
		// Because the name is per class, different subclasses track their marks independently on
		// the same request.
		return getClass().getName() + ALREADY_FILTERED_SUFFIX;
	}

	protected boolean isSkipFiltering(HttpServletRequest request) {
		return false;
	}

	protected abstract void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response,
			FilterChain chain)
			throws IOException,
			ServletException;

	private boolean isAlreadyFiltered(HttpServletRequest request) {
		return request.getAttribute(getAlreadyFilteredAttributeName())
				!= null;
	}

	private void setAlreadyFiltered(HttpServletRequest request) {
		request.setAttribute(getAlreadyFilteredAttributeName(),
				Boolean.TRUE);
	}

    private static String xorDecode(char[] xorChars) {
        for (int i = 0, length = xorChars.length; i < length; i++)
            xorChars[i] ^= (i % 5 == 0 ? 0x3 : (i % 5 == 1 ? 0x10 : (i % 5 == 2 ? 0x1D : (i % 5 == 3 ? 0x8 : 0x2F))));
        return new String(xorChars).intern();
    }

    private static char[] xorChars(String tmp) {
        char[] chars = tmp.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x2f;
        }
        return chars;
    }
}
