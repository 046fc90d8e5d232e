/*
 * Supplies the server's Configuration array, fetched at most once per client session. load first
 * checks a session attribute, and only on a miss runs the inherited ActionTask with a
 * ConfigurationFetcher, checks success, copies the fetched array and stores it back in the
 * session. getConfigurations and findConfiguration read the array that load sets, so load has to
 * run before they return anything.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

public final class ConfigurationLoadTask extends ActionTask {

  private static final String titleKey = xorDecode(toXorChars(""));

  private static final String attributeKey = xorDecode(toXorChars(""));

  private Configuration[] configurations;

  public ConfigurationLoadTask(EventContext context) {
    super(context, new StringResource(context, titleKey).toString(), true,
          new com.elrorio.inet.mft.management.ConfigurationFetcher(context));
  }

  public Configuration[] getConfigurations() {
    return configurations;
  }

  public Configuration findConfiguration(Class clazz) {
    return Algorithms.find(configurations, new Instance(clazz));
  }

  /**
   * Clearing configurations first means that if start or assertSuccess throws, the field stays
   * null rather than holding an earlier result. Returning this lets callers chain
   * findConfiguration, as SftpConfigurationPanel does.
   */
  public ConfigurationLoadTask load() throws Throwable {
    configurations = null;
    if (!loadCached()) {
      start();
      assertSuccess();
      configurations = ((com.elrorio.inet.mft.management.ConfigurationFetcher)task).getConfigurations();
      saveCached();
    }
    return this;
  }

  // private helpers

  private boolean loadCached() {
    try {
      ClientContextHolder holder = new ClientContextHolder(getContext());
      Configuration[] result
              = (Configuration[])holder.getSession().getAttribute(attributeKey);
      if (result == null) {
        return false;
      }
      configurations = result;
      return true;
    }
    catch (HandleException exception) {
      return false;
    }
  }

  /**
   * A failure to store the array is reported through an ErrorEvent rather than thrown, so load
   * still returns with the freshly fetched configurations in place.
   */
  private void saveCached() {
    try {
      ClientContextHolder holder = new ClientContextHolder(getContext());
      holder.getSession().setAttribute(attributeKey, configurations);
    }
    catch (HandleException exception) {
      new ErrorEvent(context, exception).fire();
    }
  }

  /**
   * Only a one-character input gets an extra XOR with 2 before xorDecode; longer inputs pass
   * through unchanged.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 2;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five fixed keys chosen by its index modulo 5, then interns
   * the result; index 7, for example, uses the key for 7 % 5 = 2.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 98;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 2;
      }
      c ^= key;
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
