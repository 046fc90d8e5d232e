/*
 * Logs in as a background task: the constructor hands ActionTask a localized title and a
 * Credentials2 built from the username and password, and connect starts the task and then checks
 * its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.Credentials2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask
  extends ActionTask {
  
  private static final String title = xorDecode(toXorChars(""));

  public ConnectTask(EventContext context, String username, String password) {
    super(context, (new StringResource(context, title)).toString(), new Credentials2(context, username, password));
  }

  /**
   * start must come before assertSuccess, and connect declares Throwable so that whatever
   * assertSuccess throws reaches the caller.
   */
  public void connect() 
  throws Throwable {
    start();
    assertSuccess();
  }
  
  /**
   * Only a one-character input is changed here, by XOR with 0x50, before xorDecode runs; any other
   * length passes through untouched.
   */
  private static char[] toXorChars (String str) {
      char[] chars = str.toCharArray();
      
      if (chars.length == 1) {
          chars[0] = (char) (chars[0] ^ 0x50);
      }
      
      return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String xorDecode (char[] chars) {
      int keys [] = { 0x13, 0x4f, 0x65, 0x09, 0x50 };
      
      char[] unscrambled = chars;

      // Works in place on the given array: character i is XORed with keys[i % 5], so index 7 uses
      // keys[2], which is 0x65.
      for (int i = 0, length = unscrambled.length; i < length; ++i) {
          int keyIx = i % 5;
          int key = keys[ keyIx ];
          char c = unscrambled[i];
          unscrambled[ i ] = (char) (c ^ key);
      }

      String retval = new String (unscrambled);
      return retval.intern();
  }

}
