/*
 * Applies transport-service changes for a named service by wrapping a SetTransportServicesTask,
 * which is given descriptors to remove and new configurations, in an ActionTask with a localized
 * title. startAndCheck runs it and throws on failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetTransportServicesTask;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class LoadConfigurationTask extends ActionTask {
  private static final String titleKey;

  static {
    titleKey = decodeString(toXorChars(""));
  }

  public LoadConfigurationTask(EventContext context, String serviceName, ServiceDescriptor[] removeDescriptors, Configuration[] configurations) {
    // Both arrays are passed through as given, without a copy being made here.
    super(context, new StringResource(context, titleKey).toString(), new SetTransportServicesTask(context, serviceName, removeDescriptors, configurations));
  }

  /**
   * Failure reported by assertSuccess after start is rethrown to the caller.
   */
  public void startAndCheck() throws Throwable {
    start();
    assertSuccess();
  }

  // single-character strings get an extra XOR before decoding
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // For a one-character input, the net mask at index 0 is 107 ^ 65 = 42.
      chars[0] ^= 107;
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
          c ^= 65;
          break;
        case 1:
          c ^= 61;
          break;
        case 2:
          c ^= 92;
          break;
        case 3:
          c ^= 24;
          break;
        default:
          c ^= 107;
          break;
      }
      decodedChars[i++] = c;
    }
    return new String(decodedChars).intern();
  }
}
