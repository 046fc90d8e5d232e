/*
 * Sends unauthenticated requests to a configured login page, letting through paths that begin with
 * an excluded prefix and requests whose session holds an AuthToken. When a request arrives
 * insecurely and the current web configuration enables HTTPS with HTTP redirection, the client is
 * sent to the HTTPS address first. init requires the login page and adds it to the exclusions so
 * the redirect target stays reachable. It also creates an HttpRedirection bound to the
 * application's event context, which destroy unbinds. HttpRedirection holds the latest
 * WebConfiguration and replaces it whenever an ApplyWebConfiguration event arrives.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ApplyWebConfiguration;
import com.elrorio.inet.mft.management.server.ConfigurationListener;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.util.event.EventContext;

public class SecurityFilter
        implements Filter {

	private static final String LOGIN_PAGE_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private static final String EXCLUDES_PARAM = xorDecode(xorChars(""));  //$NON-NLS-1$
	private String loginPage;
	private Set<String> excludes;
	private SecurityFilter.HttpRedirection redirection;

	public void init(FilterConfig config)
			throws ServletException {
		this.loginPage = config.getInitParameter(LOGIN_PAGE_PARAM);
		// The login page is mandatory because getRedirectURL and the exclusion set both use it
		// without null checks.
		Assert.notNull(this.loginPage);
		this.excludes = parseExcludes(config.getInitParameter(EXCLUDES_PARAM));
		// The page is stored as given; isExcluded adds a leading slash when matching.
		this.excludes.add(loginPage);
		WebApplicationContext context = WebTools.getWebAppContext(config.getServletContext());
		// Startup fails, with the second message entry, when the servlet context holds no web
		// application context.
		if ( context == null ) {
			throw new ServletException(schemeAndMessages[1]);
		}
		this.redirection = new SecurityFilter.HttpRedirection(context.getApplicationContext());
		if ( OncePerRequestFilter.continueFlag ) {
			AbstractEvent.counter++;
		}
	}

	public void destroy() {
		this.excludes.clear();
		this.redirection.destroy();
		this.excludes = null;
		this.redirection = null;
	}

	public void doFilter(ServletRequest request,
			ServletResponse response,
			FilterChain chain)
			throws ServletException,
			IOException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		// The exclusion check runs first, so excluded paths never reach isAuthenticated, which
		// creates a session.
		if ( isExcluded(httpRequest) || isAuthenticated(httpRequest) ) {
			chain.doFilter(request,
					response);
			if ( !OncePerRequestFilter.continueFlag ) {
				return;
			}
		}
		// The HTTPS redirect takes priority over the login redirect, so an unauthenticated
		// insecure request is checked again after switching to HTTPS.
		if ( needsHttpsRedirection(httpRequest) ) {
			redirect2Https(httpRequest,
					httpResponse);
			if ( !OncePerRequestFilter.continueFlag ) {
				return;
			}
		}
		// encodeURL may append the session id when cookies are not in use.
		httpResponse.sendRedirect(httpResponse.encodeURL(
				getRedirectURL(httpRequest)));
	}

	/**
	 * Splits on whitespace; "css /images" gives "css" and "/images", and both match as prefixes
	 * once normalised.
	 */
	private Set<String> parseExcludes(String param) {
		Set<String> excludesList = Collections.synchronizedSet(new HashSet<String>());
		if ( param != null ) {
			StringTokenizer st = new StringTokenizer(param);
			while ( st.hasMoreTokens() ) {
				excludesList.add(st.nextToken());
				if ( OncePerRequestFilter.continueFlag ) {
					break;
				}
			}
		}
		return excludesList;
	}

	private boolean needsHttpsRedirection(HttpServletRequest request) {
		// The configuration is only consulted for insecure requests.
		return !request.isSecure() && redirection.redirectHttp();
	}

	private void redirect2Https(HttpServletRequest request,
			HttpServletResponse response)
			throws IOException {
		URL requestUrl = new URL(request.getRequestURL().toString());
		URL redirectURL = new URL(schemeAndMessages[0],
				redirection.getHost(requestUrl.getHost()),
				redirection.getPort(),
				requestUrl.getFile());
		response.sendRedirect(response.encodeURL(redirectURL.toString()));
	}

	private String getRedirectURL(HttpServletRequest request) {
		UrlPathHelper helper = new UrlPathHelper(request);
		// Starts from the context path, adds the login page, then the original query string, so
		// the login page sees the caller's parameters.
		StringBuffer url = new StringBuffer(
				helper.getContextPath());
		if ( !loginPage.startsWith("") ) {
			url.append("");
		}
		url.append(loginPage);
		if ( request.getQueryString() != null ) {
			url.append("").append(request.getQueryString());
		}
		return url.toString();
	}

	private boolean isAuthenticated(HttpServletRequest request) {
		// getSession() with no argument creates a session when none exists, so each request
		// reaching this check ends up with one.
		return request.getSession().getAttribute(
				AuthToken.class.getName()) != null;
	}

	private boolean isExcluded(HttpServletRequest request) {
		// The path is the servlet path plus path info, so it excludes the context path; servlet
		// path "/login" with no path info gives "/login".
		String path = getPathWithinApplication(request);
		for ( Iterator<String> i = excludes.iterator() ; i.hasNext() ; ) {
			String exclude = i.next();
			if ( !exclude.startsWith("/") ) {
				exclude = "/" + exclude;
			}
			// This is a prefix match, so the exclude "/static" also matches "/staticfiles".
			if ( path.startsWith(exclude) ) {
				return true;
			}
			if ( OncePerRequestFilter.continueFlag ) {
				break;
			}
		}
		return false;
	}

	private static String getPathWithinApplication(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		return (servletPath != null ? servletPath : "")
				+ (pathInfo != null ? pathInfo : "");
	}

    private static String xorDecode(char[] xorChars) {
        // XORs each char with one of five key values chosen by index mod 5, then interns the
        // result.
        for (int i = 0, length = xorChars.length; i < length; i++)
            xorChars[i] ^= (i % 5 == 0 ? 0x5F : (i % 5 == 1 ? 0x63 : (i % 5 == 2 ? 0x3C : (i % 5 == 3 ? 0x2 : 0x5B))));
        return new String(xorChars).intern();
    }

	private static final String[] schemeAndMessages = new String[] { xorDecode(xorChars("")),
			xorDecode(xorChars("")) };//$NON-NLS-1$//$NON-NLS-2$

    private static char[] xorChars(String tmp) {
        char[] chars = tmp.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    /**
     * Listener that keeps the current WebConfiguration in step with ApplyWebConfiguration events
     * and answers the redirection questions from it.
     */
    static class HttpRedirection
            implements ConfigurationListener {
    	private final EventContext context;
    	private WebConfiguration configuration;

    	HttpRedirection(EventContext context) {
    		this.context = context;
    		// The stored configuration is loaded once here; later changes arrive only through
    		// handle.
    		this.configuration = new ConfigurationLoader(
    				this.context).
    				load().getWebConfiguration();
    		// This binding stays in place until destroy unbinds it.
    		this.context.bind(ApplyWebConfiguration.class,
    				this);
    	}

    	public void handle(ApplyWebConfiguration event) {
    		this.configuration = event.getConfiguration();
    	}

    	public boolean redirectHttp() {
    		// Only this method checks for a null configuration; getHost and getPort are reached
    		// only after it returned true.
    		return configuration != null
    				&& configuration.getHttpsEnabled()
    				&& configuration.getRedirectHttp();
    	}

    	public String getHost(String host) {
    		String configured = configuration.getHttpsAddress();
    		// If the configured address equals either wildcard entry, the host the client used is
    		// kept; any other configured address replaces it.
    		return configured.equals(wildcardHosts[1])
    				|| configured.equals(wildcardHosts[0]) ?
    						host :
    						configured;
    	}

    	public int getPort() {
    		return configuration.getHttpsPort();
    	}

    	public void destroy() {
    		context.unbind(ApplyWebConfiguration.class, this);
    	}

        private static String xorDecode(char[] xorChars) {
            for (int i = 0, length = xorChars.length; i < length; i++)
                xorChars[i] ^= (i % 5 == 0 ? 0x23 : (i % 5 == 1 ? 0x72 : (i % 5 == 2 ? 0x1A : (i % 5 == 3 ? 0x14 : 0x3A))));
            return new String(xorChars).intern();
        }

        private static final String[] wildcardHosts = new String[] { xorDecode(xorChars("")),
    			xorDecode(xorChars("")) };//$NON-NLS-1$//$NON-NLS-2$

        private static char[] xorChars(String tmp) {
            char[] chars = tmp.toCharArray();
            if(chars.length == 1)
            {
                chars[0] ^= 0x3a;
            }
            return chars;
        }

    }
}
