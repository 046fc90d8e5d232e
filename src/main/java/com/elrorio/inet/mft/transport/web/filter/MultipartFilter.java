/*
 * Replaces multipart requests with a parsed wrapper before the rest of the chain sees them. init
 * loads a MultipartResolver implementation by class name and gives it a size limit and a temporary
 * directory. doFilterInternal asks the resolver whether the request is multipart and, if so, swaps
 * in the resolved request. On a MultipartException it logs the error and forwards to the
 * configured error page, and the finally block cleans up whichever request object ended up in use.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter
        extends OncePerRequestFilter {

	private static final String RESOLVER_CLASS_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String MAX_UPLOAD_SIZE_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String UPLOAD_TMP_DIR_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String ERROR_PAGE_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String SERVLET_TMP_DIR_KEY = xorDecode(xorChars(""));  //$NON-NLS-1$
	/**
	 * Fallback when the size parameter is absent or cannot be parsed.
	 */
	private static final long DEFAULT_UPLOAD_SIZE = -0x1L;
	private static final String errorMessagePrefix = xorDecode(xorChars(""));  //$NON-NLS-1$

	private MultipartResolver resolver;
	private String errorPage;

	public void init(FilterConfig config)
			throws ServletException {
		boolean continueFlag = OncePerRequestFilter.continueFlag;
		try {
			// The named class needs a public no-argument constructor. Any failure, including a
			// missing class name, is wrapped in a ServletException, so the filter fails to start.
			this.resolver = (MultipartResolver)Class.forName(
					config.getInitParameter(RESOLVER_CLASS_PARAM)).
					newInstance();
			this.resolver.setMaxUploadSize(getMaxUploadSize(config));
			this.resolver.setUploadTempDir(getUploadTempDir(config));
			this.errorPage = config.getInitParameter(ERROR_PAGE_PARAM);
		} catch ( Exception e ) {
			throw new ServletException(e);
		}
		if ( AbstractEvent.counter != 0 ) {
			OncePerRequestFilter.continueFlag = !continueFlag;
		}
	}

	public void destroy() {
		this.resolver = null;
		this.errorPage = null;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response,
			FilterChain chain)
			throws IOException,
			ServletException {
		try {
			if ( resolver.isMultipart(request) ) {
				// Reassigning the local variable means both the chain and the cleanup in finally
				// see the wrapper.
				request = resolver.resolveMultipart(request);
			}
			chain.doFilter(request,
					response);
		} catch ( MultipartException e ) {
			logMultipartError(e);
			handleMultipartError(request,
					response);
		} finally {
			// Runs after a normal return, a forward or an exception, so parsed upload data is
			// released on every path once resolution succeeded.
			cleanupMultipart(request);
		}
	}

	private void handleMultipartError(ServletRequest request,
			ServletResponse response)
			throws IOException,
			ServletException {
		RequestDispatcher dispatcher = request.getRequestDispatcher(errorPage);
		// The container returns null for a path it cannot dispatch to, which is reported with the
		// configured page appended to the message.
		if ( dispatcher == null ) {
			throw new ServletException(errorMessagePrefix + errorPage);
		}
		dispatcher.forward(request,
				response);
	}

	private void cleanupMultipart(HttpServletRequest request) {
		if ( request instanceof MultipartHttpServletRequest ) {
			resolver.cleanupMultipart((MultipartHttpServletRequest)request);
		}
	}

	private long getMaxUploadSize(FilterConfig config) {
		try {
			// Long.parseLong throws NumberFormatException for null too, so a missing parameter
			// also falls back; "10485760" gives 10485760.
			return Long.parseLong(config.getInitParameter(MAX_UPLOAD_SIZE_PARAM));
		} catch ( NumberFormatException e ) {
			return DEFAULT_UPLOAD_SIZE;
		}
	}

	private File getUploadTempDir(FilterConfig config) {
		String dir = config.getInitParameter(UPLOAD_TMP_DIR_PARAM);
		File tmp = (File)config.getServletContext().getAttribute(
				SERVLET_TMP_DIR_KEY);
		// An explicit directory parameter takes precedence over the container-supplied temp
		// directory attribute, which may itself be null.
		return (dir != null) ?
				new File(dir) :
				tmp;
	}

	private void logMultipartError(Throwable e) {
		// The message may be null, but the full throwable is still logged at WARNING.
		Logger.getAnonymousLogger().log(Level.WARNING,
				e.getMessage(),
				e);
	}

    private static String xorDecode(char[] xorChars) {
        for (int i = 0, length = xorChars.length; i < length; i++)
            xorChars[i] ^= (i % 5 == 0 ? 0x43 : (i % 5 == 1 ? 0x2B : (i % 5 == 2 ? 0x6C : (i % 5 == 3 ? 0x1C : 0x35))));
        return new String(xorChars).intern();
    }

    private static char[] xorChars(String tmp) {
        char[] chars = tmp.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x35;
        }
        return chars;
    }

}
