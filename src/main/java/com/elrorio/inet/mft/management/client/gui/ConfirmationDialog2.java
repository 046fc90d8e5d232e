/*
 * Shows a dialog with no owner window, whose body is a SummaryTablesPanel and whose button bar
 * holds a single OK button. The title is built once when the class loads by toXorChars and
 * decodeStrings, and is then looked up through StringResource against the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class ConfirmationDialog2 extends StandardDialog
{
  private static final String title = decodeStrings(toXorChars(""));

  public ConfirmationDialog2(EventContext context)
  {
    super(null, 
      new StringResource(context, title).toString(),
      new SummaryTablesPanel(context), 
      context);
  }

  @Override
  protected JPanel createButtonBar()
  {
    int i = LicenseInfoTableModel.instanceCount;
    // The bar holds one button bound to the inherited okAction, replacing whatever bar the
    // superclass would build.
    JPanel panel = UITools.createButtonsPanel(new JButton[] { new JButton(this.okAction) }, 1);
    // A zero-width empty border, so the panel adds no spacing of its own around the button.
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    if (AbstractEvent.a != 0) LicenseInfoTableModel.instanceCount = i + 1; return panel;
  }
  private static char[] toXorChars(String paramString) {
    char[] result = paramString.toCharArray();
    // Only an input of exactly one character is changed here, by XOR with the same value as the
    // decoder's fifth key entry; longer or empty inputs pass through unchanged.
    if (result.length == 1) result[0] = (char)(result[0] ^ '2');
    return result;
  }

  private static String decodeStrings(char[] paramBuffer)
  {
    // Each character is XORed with one entry of a fixed five-entry key chosen by its index mod 5,
    // so the character at index 7 uses entry 7 % 5 = 2; XOR undoes itself, so applying the same
    // key twice restores the input.
    for (int i = 0; i < paramBuffer.length; i++) {
      char c1 = paramBuffer[i];
      char c2 = 0;
      switch (i % 5) {
      case 0:
        c2 = 'D';
        break;
      case 1:
        c2 = 'X';
        break;
      case 2:
        c2 = '\006';
        break;
      case 3:
        c2 = '-';
        break;
      case 4:
        c2 = '2';
      }paramBuffer[i] = (char)(c1 ^ c2);
    }
    // Interning makes equal results share one String instance.
    return new String(paramBuffer).intern();
  }
}
