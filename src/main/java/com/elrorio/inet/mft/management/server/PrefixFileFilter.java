/*
 * A FilenameFilter that accepts a file name only when it starts with the given prefix and ends
 * with a fixed suffix. The directory argument is ignored.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFileFilter implements FilenameFilter {

   public PrefixFileFilter(String prefix) {
      // A null prefix is stored as is and makes accept throw NullPointerException.
      this.prefix = prefix;
   }

   public boolean accept(File directory, String filename) {
      // Both tests must pass. For example, with prefix "log", a name like "xlog" plus the suffix
      // is rejected because the start does not match.
      return filename.startsWith(this.prefix) && filename.endsWith(strings);
   }

   private final String prefix;


   private static final String strings = decode(toChars(""));

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      // Only a single-character input is XORed with 106.
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 106);
      }

      return chars;
   }

   // Decodes the XOR-obfuscated string constants.
   private static String decode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         // Index 10 wraps to case 0, so it uses key 70.
         switch(i % 5) {
         case 0:
            key = 70;
            break;
         case 1:
            key = 104;
            break;
         case 2:
            key = 113;
            break;
         case 3:
            key = 62;
            break;
         default:
            key = 106;
         }
         chars[i] = (char)(c ^ key);
      }

      return (new String(chars)).intern();
   }
}
