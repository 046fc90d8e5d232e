package com.elrorio.inet.ftp4;

import com.elrorio.inet.Session;
import com.elrorio.inet.TransferLimits;

/**
 * Utility functions for managing session attributes.
 */
public class SessionAttributes {

  private static final String sessionAttribute = decodeString(decodeChars(""));
  private static final String timestampAttribute = decodeString(decodeChars(""));
  private static final String requestCountAttribute;
  private static final String failureCountAttribute = decodeString(decodeChars(""));

  static {
    requestCountAttribute = decodeString(decodeChars(""));
  }

  public static TransferLimits getSession(Session session) {
    return (TransferLimits) session.getAttribute(sessionAttribute);
  }

  public static void setSession(TransferLimits limits, Session session) {
    session.setAttribute(sessionAttribute, limits);
  }

  public static long getTimestamp(Session session) {
    Long value = (Long) session.getAttribute(timestampAttribute);
    return (value != null) ? value.longValue() : 0L;
  }

  public static void setTimestamp(Long value, Session session) {
    session.setAttribute(timestampAttribute, value);
  }

  public static int getRequestCount(Session session) {
    Integer value = (Integer) session.getAttribute(requestCountAttribute);
    return (value != null) ? value.intValue() : 0;
  }

  public static void incrementRequestCount(Session session) {
    session.setAttribute(requestCountAttribute, getRequestCount(session) + 1);
  }

  public static int getFailureCount(Session session) {
    Integer value = (Integer) session.getAttribute(failureCountAttribute);
    return (value != null) ? value.intValue() : 0;
  }

  public static void incrementFailureCount(Session session) {
    session.setAttribute(failureCountAttribute, getFailureCount(session) + 1);
  }

  private SessionAttributes() {
  }


  private static char[] decodeChars(String value) {
    char[] src = value.toCharArray();
    if (src.length == 1) {
      src[0] ^= '\u0004';
    }
    return src;
  }

  // Reverses the XOR mask applied to the string constants.
  private static String decodeString(char[] dst) {
    int len = dst.length;
    int pos = 0;
    while (len > pos) {
      dst[pos] = (char) (dst[pos] ^ (char) (pos % 5 == 0 ? 'H' : pos % 5 == 1 ? '2' : pos % 5 == 2 ? 'c' : pos % 5 == 3 ? '_' : '\u0004'));
      ++pos;
    }
    return new String(dst).intern();
  }

}
