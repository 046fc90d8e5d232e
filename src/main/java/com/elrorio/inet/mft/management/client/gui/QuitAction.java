/*
 * Quits the client after the user confirms: actionPerformed shows a confirmation, sends a QuitMsg
 * over the current session, closes that session and ends the JVM. The label, tooltip and
 * confirmation texts are set in static fields when the class loads, and all of them except the
 * tooltip are public.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class QuitAction
  extends ContextAction {
  
  public static final String label;
  private static final String tooltip;
  public static final String confirmMessage = descramble(toCharBuffer(""));
  public static final String confirmTitle;
  
  static {
    label = descramble(toCharBuffer(""));
    tooltip = descramble(toCharBuffer(""));
    confirmTitle = descramble(toCharBuffer(""));
  }
  
  public QuitAction(EventContext context) {
    super(context, label, tooltip);
    // Binds Alt+X to this action.
    setAccelerator(KeyEvent.VK_X, KeyEvent.ALT_MASK);
  }

  public void actionPerformed(ActionEvent e) {
    // A declined confirmation returns here, and the application keeps running.
    if (!confirmQuit()) {
      return;
    }
    // Notifying the server and closing the session are best effort: any Exception is swallowed so
    // the exit below still happens.
    try {
      Session session = new ClientContextHolder(context).getClient().getSession();
      QuitMsg msg = QuitMsg.createOutgoing(session);
      msg.send();
      session.close();
    }
    catch (Exception ex) {}
    // Exits with status 0 whether or not the quit message was sent.
    System.exit(0);
  }
  
  private boolean confirmQuit() {
    Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
    return confirmation.show();
  }
  
  /**
   * Only a one-character input is XORed, with 0x57, before descramble runs.
   */
  private static char[] toCharBuffer(final String plain) {
    final char[] chars = plain.toCharArray();
    
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x57);
    }
    
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String descramble(final char[] scrambled) {
    final int keys[] = {0x04, 0x46, 0x3a, 0x3b, 0x57};
    final char[] unscrambled = scrambled;

    for (int i = 0, length = unscrambled.length; i < length; ++i) {
      final int keyIx = i % 5;
      final int key = keys[keyIx];
      final char c = unscrambled[i];
      unscrambled[i] = (char) (c ^ key);
    }
    
    final String retval = new String(unscrambled);
    
    return retval.intern();
  }

}
