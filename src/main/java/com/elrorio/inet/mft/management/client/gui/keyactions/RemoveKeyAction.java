/*
 * Removes the selected key node from a KeyManagerPanel after the user confirms, with the key's
 * name shown in the prompt. Only PublicKeyNode and SecretKeyNode selections yield a name. Anything
 * else, including no selection, makes the action do nothing.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class RemoveKeyAction extends ContextAction {

  private final KeyManagerPanel keyPanelContainer;

  public RemoveKeyAction(EventContext context, KeyManagerPanel keyPanelContainer) {
    super(context, texts[1], texts[0]);
    Assert.notNull(keyPanelContainer);
    this.keyPanelContainer = keyPanelContainer;
  }

  public void actionPerformed(ActionEvent event) {
    JPanel panel = keyPanelContainer.getSelectedPanel();
    String s = selectedKeyId(panel);
    // The same panel instance whose name was confirmed is the one removed. A null name skips the
    // confirmation entirely.
    if ((s != null) && confirmRemoval(s)) keyPanelContainer.removePanel(panel);
  }

  private String selectedKeyId(JPanel panel) {
    if (panel instanceof PublicKeyNode) return ((PublicKeyNode) panel).getKeyName();
    else if(panel instanceof SecretKeyNode) return ((SecretKeyNode) panel).getKeyName();
    return null;
  }

  private boolean confirmRemoval(String s) {
    // The prompt is built from texts[2] and texts[3], and a true result means the user agreed.
    return new Confirmation(context, texts[2], texts[3]).show(s);
  }

  private final static String[] texts = {
      descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")),
  };
  /**
   * Only a one-char array is changed, XORed with 0x14 before descramble applies 0x6e at index 0.
   */
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x14;
    return chars;
  }

  /**
   * The chars are XORed in place by i % 5 with 0x6e, 0x6b, 0x78, 0x39 and 0x14, and the result is
   * interned.
   */
  private static String descramble(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 0x6e;
          break;
        case 1:
          chars[i] ^= 0x6b;
          break;
        case 2:
          chars[i] ^= 0x78;
          break;
        case 3:
          chars[i] ^= 0x39;
          break;
        default:
          chars[i] ^= 0x14;
          break;
      }
    }
    return new String(chars).intern();
  }
}
