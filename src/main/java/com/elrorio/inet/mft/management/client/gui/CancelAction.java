/*
 * Defines an action that, when fired, tells its DomainPanel to restore its description. Its two
 * labels are decoded once in the static block and passed to ContextAction when the action is
 * constructed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CancelAction extends ContextAction {

  private final DomainPanel domainPanel;

  private static final String[] labels;

  static {
    labels =
        new String[]{descramble(toCharBuffer("")), descramble(toCharBuffer(""))};
  }

  public CancelAction(EventContext eventContext, DomainPanel domainPanel) {
    // The array order is reversed here: labels[1] is passed first and labels[0] second.
    super(eventContext, labels[1], labels[0]);

    Assert.notNull(domainPanel);
    this.domainPanel = domainPanel;
  }

  public void actionPerformed(ActionEvent e) {
    domainPanel.restoreDescription();
  }

  // single-character strings get an extra XOR before decoding
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // For a one-character input, descramble then applies 39 at index 0 as well, giving a net
      // mask of 111 ^ 39 = 72.
      chars[0] ^= 111;
    }
    return chars;
  }

  // XOR-decodes a string constant with a five-value rolling key
  private static String descramble(char[] scrambledChars) {
    // Works in place on the array returned by toCharBuffer.
    char[] c = scrambledChars;
    int i = 0, size = c.length;
    while (i < size) {
      char c1 = c[i];
      switch (i % 5) {
        case 0:
          c1 ^= 39;
          break;
        case 1:
          c1 ^= 92;
          break;
        case 2:
          c1 ^= 125;
          break;
        case 3:
          c1 ^= 15;
          break;
        default:
          c1 ^= 111;
          break;
      }
      c[i++] = c1;
    }
    return new String(c).intern();
  }

}
