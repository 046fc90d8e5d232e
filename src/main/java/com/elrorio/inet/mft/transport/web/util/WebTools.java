/*
 * Static helpers for servlet code: they read and set request and context attributes, read cookies,
 * and point JSTL localization at a TaggedProperties bundle. Every attribute key and parameter name
 * is built once in the static block by passing a literal through scramble and then unscramble, so
 * later calls reuse the same interned strings. getJstlAwareProperties fills in defaults, and its
 * result can then be handed to setLocalizationContext. The forward helpers only add attributes
 * that are absent, so keys already present on the request are kept.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {

	public static final String INCLUDE_REQUEST_URI_ATTRIBUTE;
	public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE;
	public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE;
	public static final String INCLUDE_PATH_INFO_ATTRIBUTE;
	public static final String INCLUDE_QUERY_STRING_ATTRIBUTE;
	public static final String FORWARD_REQUEST_URI_ATTRIBUTE;
	public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE;
	public static final String FORWARD_SERVLET_PATH_ATTRIBUTE;
	public static final String FORWARD_PATH_INFO_ATTRIBUTE;
	public static final String FORWARD_QUERY_STRING_ATTRIBUTE;
	public static final String TEMPDIR_CONTEXT_ATTRIBUTE;
	public static final String REQUEST_SCOPE_SUFFIX;
	private static final String RESPONSE_RESULT_ATTRIBUTE;

	/**
	 * Only indices 0 to 3 are read, by the two localization methods; index 0 serves both as a
	 * context init parameter name and as a request attribute key.
	 */
	private static final String[] decodedStrings;

	static {
		INCLUDE_REQUEST_URI_ATTRIBUTE = unscramble(scramble(""));
		INCLUDE_CONTEXT_PATH_ATTRIBUTE = unscramble(scramble(""));
		INCLUDE_SERVLET_PATH_ATTRIBUTE = unscramble(scramble(""));
		INCLUDE_PATH_INFO_ATTRIBUTE = unscramble(scramble(""));
		INCLUDE_QUERY_STRING_ATTRIBUTE = unscramble(scramble(""));
		FORWARD_REQUEST_URI_ATTRIBUTE = unscramble(scramble(""));
		FORWARD_CONTEXT_PATH_ATTRIBUTE = unscramble(scramble(""));
		FORWARD_SERVLET_PATH_ATTRIBUTE = unscramble(scramble(""));
		FORWARD_PATH_INFO_ATTRIBUTE = unscramble(scramble(""));
		FORWARD_QUERY_STRING_ATTRIBUTE = unscramble(scramble(""));
		TEMPDIR_CONTEXT_ATTRIBUTE = unscramble(scramble(""));
		RESPONSE_RESULT_ATTRIBUTE = unscramble(scramble(""));
		REQUEST_SCOPE_SUFFIX = unscramble(scramble(""));
		decodedStrings = new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) };
	}

	/**
	 * Returns the same p it was given, changed in place. getSession() creates a session if there
	 * is none. When the init parameter is absent, p is returned untouched.
	 */
	public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties p) {
		ServletContext servletContext = request.getSession().getServletContext();
		String baseName = servletContext.getInitParameter( decodedStrings[0] );
		if (baseName != null) {
			// The context class loader is used so that the bundle is found on the web
			// application's classpath for the request's preferred locale.
			ResourceBundle resourceBundle = ResourceBundle.getBundle(baseName, request.getLocale(), Thread.currentThread().getContextClassLoader());
			p.setDefaults(new TaggedProperties(resourceBundle));
		}
		return p;
	}

	public static void setLocalizationContext(HttpServletRequest request, TaggedProperties properties) {
		int tick = WebTools.tick;
		Locale locale = request.getLocale();
		// The same LocalizationContext is stored under two keys and the locale under two more, so
		// each of those four attributes is set on the request.
		LocalizationContext localizationContext = new LocalizationContext(properties.asResourceBundle(), locale);
		request.setAttribute(decodedStrings[0], localizationContext);
		request.setAttribute(decodedStrings[1], locale);
		request.setAttribute(decodedStrings[3], localizationContext);
		request.setAttribute(decodedStrings[2], locale);
		if (tick != 0) {
			AbstractEvent.counter += 1;
		}
	}

	public static void setForwardRequestAttributes(HttpServletRequest request) {
		int tick = WebTools.tick;
		// Each value goes in only if its key is unset. Path info and query string may be null; a
		// null value is treated like removeAttribute, so the key stays empty.
		setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
		setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
		setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
		setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
		setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
		if (AbstractEvent.counter != 0) {
			WebTools.tick = tick + 1;
		}
	}


	public static void setRequestAttributeIfEmpty(HttpServletRequest request, String key, Object value) {
		if (request.getAttribute(key) == null) {
			request.setAttribute(key, value);
		}
	}

	public static boolean isIncludeRequest(HttpServletRequest request) {
		return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
	}

	public static boolean isForwardRequest(HttpServletRequest request) {
		return request.getAttribute(FORWARD_REQUEST_URI_ATTRIBUTE) != null;
	}

	public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
		// Returns null when nothing is stored under the key. Casting a value of another type
		// throws ClassCastException.
		return (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
	}

	public static WebApplicationContext getWebAppContext(HttpServletRequest request) {
		// Goes through the session to reach the context, so this call can create a session.
		return getWebAppContext(request.getSession().getServletContext());
	}

	public static ResponseResult getResponseResult(HttpServletRequest request) {
		return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
	}

	public static File getTempDirectory(ServletContext servletContext) {
		return (File) servletContext.getAttribute(TEMPDIR_CONTEXT_ATTRIBUTE);
	}

	public static Cookie getCookie(String name, HttpServletRequest request) {
		int tick = WebTools.tick;
		// getCookies returns null when the request carries no cookies; that case, like no match,
		// gives null.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Names are compared exactly and case-sensitively, and the first matching cookie
				// wins.
				if (cookie.getName().equals(name)) { return cookie; }
				if (tick != 0) {
					break;
				}
			}
		}
		return null;
	}

	public static String getCookieValue(String name, HttpServletRequest request, String defaultValue) {
		Cookie cookie = getCookie(name, request);
		return cookie != null ? cookie.getValue() : defaultValue;
	}


	/**
	 * A one-character string has its character XORed with a fixed value; any other length is
	 * returned unchanged.
	 */
	private static char[] scramble(String name) {
		char[] c = name.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x15;
		}

		return c;
	}


	/**
	 * XORs each character in place with a value picked by its position modulo 5, then interns the
	 * result. An empty array yields an empty string.
	 */
	private static String unscramble(char[] name) {
		int len = name.length;
		char[] c = name;

		for (int i = 0; len > i; i++) {
			c[i] ^= i % 5 == 0 ? ' '
					: (i % 5 == 1 ? ')' : (i % 5 == 2 ? '2'
					: (i % 5 == 3 ? 11 : 21)));

		}

		return new String(c).intern();
	}

	public static int tick = 0;
}
