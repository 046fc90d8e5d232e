/*
 * Holds the array of workflow triggers for an event service, with a copy constructor that clones
 * that array and a toString that returns one fixed text. No equals is defined, so instances
 * compare by identity.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor {
  private Trigger[] triggers;
  private static final String text = xorDecode(toCharBuffer(""));

  public EventServiceDescriptor(Trigger[] triggers) {
    setTriggers(triggers);
  }

  public EventServiceDescriptor() {
  }

  public EventServiceDescriptor(EventServiceDescriptor d) {
    // The array clone is shallow: the copy gets its own array but shares the Trigger objects, and
    // the source must have triggers set.
    this((Trigger[]) d.triggers.clone());
  }

  public Trigger[] getTriggers() {
    return triggers != null ? triggers : new Trigger[0];
  }

  public void setTriggers(Trigger[] triggers) {
    Assert.notNull(triggers);
    // Stores the caller's array itself, so later changes to it show through getTriggers.
    this.triggers = triggers;
  }

  @Override
  public String toString() {
    return text;
  }

  private static char[] toCharBuffer(String input) {
    char[] buffer = input.toCharArray();
    if (buffer.length == 1) {
      buffer[0] ^= '5';
    }
    return buffer;
  }

  // Decodes an obfuscated string constant in place.
  private static String xorDecode(char[] input) {
    int len = input.length;
    // Each character is XORed in place with a key chosen by its index modulo five.
    for (int i = 0; i < len; i++) {
      switch (i % 5) {
        case 0:
          input[i] ^= 'd';
          break;
        case 1:
          input[i] ^= '$';
          break;
        case 2:
          input[i] ^= 't';
          break;
        case 3:
          input[i] ^= 'T';
          break;
        case 4:
          input[i] ^= '5';
          break;
      }
    }
    return new String(input).intern();
  }
}
