/*
 * Restricts requests whose URI contains any configured fragment to sessions holding an account
 * with a non-null administration value, and answers all others with 403. init reads a
 * case-sensitivity switch and a whitespace-separated fragment list. Before doFilterInternal runs,
 * the base class calls isSkipFiltering, which lets unmatched URIs through unchecked. When matching
 * is case-insensitive, both the stored fragments and the URI are lowercased so the substring test
 * lines up.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter
        extends OncePerRequestFilter {

	private static final String CASE_SENSITIVE = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String PROTECTS_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String accountSessionKey = xorDecode(xorChars(""));  //$NON-NLS-1$

	private boolean caseSensitive;
	/**
	 * Synchronized set of fragments, already lowercased unless caseSensitive is set; it is null
	 * after destroy.
	 */
	private Set protects;

	public void init(FilterConfig config)
			throws ServletException {
		// Boolean.valueOf gives false for a missing value or any value other than "true" in any
		// case, so matching is case-insensitive by default.
		this.caseSensitive = Boolean.valueOf(config.getInitParameter(
				CASE_SENSITIVE)).booleanValue();
		this.protects = Collections.synchronizedSet(new HashSet());
		String param = config.getInitParameter(PROTECTS_PARAM);
		if ( param != null ) {
			// The default delimiters are whitespace, so "/admin /manage" yields two fragments.
			StringTokenizer st = new StringTokenizer(param);
			while ( st.hasMoreTokens() ) {
				String token = st.nextToken();
				protects.add(this.caseSensitive ? token : token.toLowerCase());
				if ( OncePerRequestFilter.continueFlag ) {
					break;
				}
			}
		}
	}

	public void destroy() {
		protects.clear();
		this.protects = null;
	}

	@Override
	protected boolean isSkipFiltering(HttpServletRequest request) {
		String uri = request.getRequestURI();
		return !isProtectedUri(caseSensitive ?
				uri :
				uri.toLowerCase());
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response,
			FilterChain chain)
			throws IOException,
			ServletException {

		// Starts as denied; only an administrator whose chain call completes clears it.
		boolean unauthorized = true;

		Account account = getAccount(request);
		if ( account != null ) {
			if ( account.getAdministration() != null ) {
				chain.doFilter(request,
						response);
				if ( !OncePerRequestFilter.continueFlag ) {
					unauthorized = false;
				}
			}
		}
		if ( unauthorized ) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}

	private boolean isProtectedUri(String uri) {
		for ( Iterator i = protects.iterator() ; i.hasNext() ; ) {
			// The match is a plain substring test, so the fragment "admin" also matches
			// "/web/adminpanel".
			if ( uri.indexOf((String)i.next()) > -1 ) {
				return true;
			}
			if ( OncePerRequestFilter.continueFlag ) {
				break;
			}
		}
		return false;
	}

	private Account getAccount(HttpServletRequest request) {
		// Returns null when there is no session or no account under the key, and doFilterInternal
		// treats that as forbidden.
		Session session = new RequestContext(request).getSession();
		return session != null ?
				(Account)session.getAttribute(accountSessionKey) :
				null;
	}

    private static String xorDecode(char[] xorChars) {
        // XORs each char with one of five key values chosen by index mod 5, then interns the
        // result.
        for (int i = 0, length = xorChars.length; i < length; i++)
            xorChars[i] ^= (i % 5 == 0 ? 0x7C : (i % 5 == 1 ? 0x21 : (i % 5 == 2 ? 0x49 : (i % 5 == 3 ? 0x40 : 0x53))));
        return new String(xorChars).intern();
    }

    private static char[] xorChars(String tmp) {
        char[] chars = tmp.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x53;
        }
        return chars;
    }


}
