package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$IndexDeleter implements Runnable {
   private final SearchingEngine engine;
   private final IndexKey key;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$IndexDeleter(SearchingEngine engine, IndexKey key) {
      Assert.notNull(engine);
      this.engine = engine;
      Assert.notNull(key);
      this.key = key;
      this.logger = Logger.getLogger(stringTable[2]);
   }

   public void run() {
      this.logStarted();

      try {
         this.engine.delete(this.key);
      } catch (Throwable e) {
         this.logError(e);
      }

   }

   private void logStarted() {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[1], new Object[]{this.key});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logError(Throwable e) {
      if(this.logger.isLoggable(Level.WARNING)) {
         String message = String.format(stringTable[0], new Object[]{this.key});
         this.logger.log(Level.WARNING, message, e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 46);
      }

      return chars;
   }

   // XOR-decodes the characters with a five-value repeating key
   private static String decodeString(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         byte key = 0;
         switch(i % 5) {
         case 0:
            key = 2;
            break;
         case 1:
            key = 67;
            break;
         case 2:
            key = 58;
            break;
         case 3:
            key = 76;
            break;
         default:
            key = 46;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
