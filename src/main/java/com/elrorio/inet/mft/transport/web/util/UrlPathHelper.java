/*
 * Derives request path parts from a servlet request, preferring values stored as request
 * attributes over the request's own getters. getPathWithinApplication strips the context path from
 * the URI, and getPathWithinServletMapping then strips the servlet path. lookupPathForRequest
 * falls back to the application path when that leaves nothing.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper
{

  /** The request */
  private HttpServletRequest request;
  
  private static final String[] strings = new String[] {
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars(""))
  };

  /**
   * Constructor
   * 
   * @param request The request
   */
  public UrlPathHelper(HttpServletRequest request)
  {
    Assert.notNull(request);
    this.request = request;
  }

  public String getRequestUri()
  {
    String uri = (String)request.getAttribute(strings[3]);
    if (uri == null) {
      uri = request.getRequestURI();
    }

    // Strip path parameters following ';', they are not part of the path
    int separatorIndex = uri.indexOf(';');
    // For /app/list;jsessionid=1 this keeps /app/list, and a URI with no semicolon is returned
    // whole.
    if (separatorIndex != -1) {
      uri = uri.substring(0, separatorIndex);
    }

    return uri;
  }

  public String getServletPath()
  {
    String servletPath = (String)request.getAttribute(strings[2]);
    if (servletPath != null) {
      return servletPath;
    } else {
      return request.getServletPath();
    }
  }

  public String getContextPath()
  {
    String contextPath = (String)request.getAttribute(strings[1]);
    if (contextPath != null) {
      return contextPath;
    } else {
      return request.getContextPath();
    }
  }

  public String getPathInfo()
  {
    String pathInfo = (String)request.getAttribute(strings[0]);
    if (pathInfo != null) {
      return pathInfo;
    } else {
      return request.getPathInfo();
    }
  }

  public String getPathWithinServletMapping()
  {
    String pathWithinApp = getPathWithinApplication();
    String servletPath = getServletPath();
    // With application path /servlet/doc and servlet path /servlet this returns /doc. If the
    // prefix does not match, the servlet path itself is returned.
    if (pathWithinApp.startsWith(servletPath)) {
      return pathWithinApp.substring(servletPath.length());
    } else {
      return servletPath;
    }
  }

  public String getPathWithinApplication()
  {
    String contextPath = getContextPath();
    String requestUri = getRequestUri();

    // The prefix test ignores case, so context /App matches the URI /app/files and leaves /files.
    if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
      return requestUri.substring(contextPath.length());
    } else {
      return requestUri;
    }
  }

  public String lookupPathForRequest()
  {
    String lookupPath = getPathWithinServletMapping();
    // An empty result, as when the whole path is the servlet path, falls back to the full
    // application path.
    if ("".equals(lookupPath)) {
      lookupPath = getPathWithinApplication();
    }

    return lookupPath;
  }

	private static char[] toChars( String str )
	{
		char[] s = str.toCharArray();
		if( s.length == 1 )
			s[ 0 ] ^= 0x70;
		return s;
	}
	
	private static String decode( char[] s )
	{
		for( int i = 0, n = s.length;  i < n;  i++ )
			s[ i ] ^= "\u0017s:\u001dp".charAt( i % 5 );
		return new String( s ).intern();
	}
}
