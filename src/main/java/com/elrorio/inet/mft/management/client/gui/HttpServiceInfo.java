/*
 * Describes the HTTP service as a ServiceEndpoint, building host and port text from the client's
 * web configuration, limited to the protocols the descriptor allows. Every call reloads the
 * configuration through ClientConfigurationCache. Failures become a fallback value: a single space
 * for text and false for matching.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceInfo implements ServiceEndpoint {

  private final EventContext eventContext;
  private final HttpServiceDescriptor descriptor;
  /**
   * From how the methods use it: [0] separates the HTTP and HTTPS parts, [2] comes before HTTP
   * values, [1] before HTTPS values, [3] stands in for a disabled protocol, and [4] is the name.
   */
  private static final String[] labels;

  static {
    labels =
        new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
  }

  public HttpServiceInfo(EventContext eventContext, HttpServiceDescriptor descriptor) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;

    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getName() {
    return labels[4];
  }

  public String getHost() {
    try {
      WebConfiguration c = ClientConfigurationCache.loadFromContext(eventContext).getWebConfiguration();
      StringBuffer buffer = new StringBuffer();
      // The descriptor decides whether a part appears at all, and the configuration decides
      // whether it shows the address or labels[3]. With both parts allowed, HTTP disabled and
      // HTTPS enabled, the result is labels[2]+labels[3]+labels[0]+labels[1]+the HTTPS address.
      if (descriptor.getHttpAllowed()) {
        buffer.append(labels[2]).append(c.getHttpEnabled() ? c.getHttpAddress() : labels[3]);
      }
      if (descriptor.getHttpsAllowed()) {
        // The separator is added only when an HTTP part was written first.
        buffer.append(buffer.length() > 0 ? labels[0] : "");
        buffer.append(labels[1]).append(c.getHttpsEnabled() ? c.getHttpsAddress() : labels[3]);
      }
      return buffer.toString();
    }
    catch (Throwable t) {
      return " ";
    }
  }

  /**
   * Uses the same layout as getHost, with port numbers in place of addresses.
   */
  public String getPort() {
    try {
      WebConfiguration c = ClientConfigurationCache.loadFromContext(eventContext).getWebConfiguration();
      StringBuffer buffer = new StringBuffer();
      if (descriptor.getHttpAllowed()) {
        buffer.append(labels[2]).append(c.getHttpEnabled() ? Integer.toString(c.getHttpPort()) : labels[3]);
      }
      if (descriptor.getHttpsAllowed()) {
        buffer.append(buffer.length() > 0 ? labels[0] : "");
        buffer.append(labels[1]).append(c.getHttpsEnabled() ? Integer.toString(c.getHttpsPort()) : labels[3]);
      }
      return buffer.toString();
    }
    catch (Throwable t) {
      return " ";
    }
  }

  public String getDetails() {
    return "";
  }

  public ServiceDescriptor getServiceDescriptor() {
    return descriptor;
  }

  public boolean matchesHost(String ip) {
    // Host-only matching is never reported for this endpoint.
    return false;
  }

  /**
   * Compares against both the HTTP and HTTPS bindings, regardless of the descriptor's allowed
   * flags or whether each protocol is enabled.
   */
  public boolean matchesBinding(String ip, int port) {
    try {
      WebConfiguration c = ClientConfigurationCache.loadFromContext(eventContext).getWebConfiguration();
      return InetTools.sameBinding(ip, port, c.getHttpAddress(), c.getHttpPort()) || InetTools.sameBinding(
          ip, port, c.getHttpsAddress(), c.getHttpsPort());
    }
    catch (Throwable t) {
      return false;
    }
  }

  // single-character strings get an extra XOR before decoding
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // For a one-character input, the net mask at index 0 is 20 ^ 124 = 104.
      chars[0] ^= 20;
    }
    return chars;
  }

  // XOR-decodes a string constant with a five-value rolling key
  private static String decodeString(char[] encodedChars) {
    // Decodes in place on the fresh array from toXorChars.
    char[] decodedChars = encodedChars;
    int i = 0, size = decodedChars.length;
    while (i < size) {
      char c = decodedChars[i];
      switch (i % 5) {
        case 0:
          c ^= 124;
          break;
        case 1:
          c ^= 21;
          break;
        case 2:
          c ^= 118;
          break;
        case 3:
          c ^= 94;
          break;
        default:
          c ^= 20;
          break;
      }
      decodedChars[i++] = c;
    }
    return new String(decodedChars).intern();
  }

}
