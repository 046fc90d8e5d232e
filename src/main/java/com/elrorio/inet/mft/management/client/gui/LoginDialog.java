/*
 * Asks for a username and a password. The dialog wraps a UsernamePasswordPanel under a localized
 * title and has no parent window, and the getters read the entered values back from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

class LoginDialog
  extends StandardDialog {
  
  private static final String title = decodeStrings(toXorChars(""));
  
  public LoginDialog(EventContext context) {
    super(null, (new StringResource(context, title)).toString(), new UsernamePasswordPanel(context), context);
  }
  
  public String getUsername() {
    // The cast relies on content being the UsernamePasswordPanel handed to the superclass
    // constructor.
    return ((UsernamePasswordPanel) content).getUsername();
  }
  
  public String getPassword() {
    return ((UsernamePasswordPanel) content).getPassword();
  }
  
  /**
   * Only a one-character input is XORed, with 0x12, before decodeStrings runs.
   */
  private static char[] toXorChars( final String plain ) {
    final char[] chars = plain.toCharArray();
    
    if( chars.length == 1 ) {
      chars[ 0 ] = (char) (chars[ 0 ] ^ 0x12);
    }
    
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeStrings( final char[] chars ) {
    final int keys [] = { 0x69, 0x18, 0x0f, 0x11, 0x12 };
    final char[] unscrambled = chars;

    for( int i = 0, length = unscrambled. length; i < length; ++i ) {
      final int keyIx = i % 5;
      final int key = keys[ keyIx ];
      final char c = unscrambled[i];
      unscrambled[ i ] = (char) (c ^ key);
    }

    final String retval = new String(unscrambled);
    return retval.intern();
  }

}
