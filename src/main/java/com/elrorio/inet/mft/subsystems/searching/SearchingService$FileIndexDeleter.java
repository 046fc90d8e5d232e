package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$FileIndexDeleter implements Runnable {
   private final SearchingEngine engine;
   private final IndexKey key;
   private final VirtualFile file;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$FileIndexDeleter(SearchingEngine engine, IndexKey key, VirtualFile file) {
      Assert.notNull(engine);
      this.engine = engine;
      Assert.notNull(key);
      this.key = key;
      Assert.notNull(file);
      this.file = file;
      this.logger = Logger.getLogger(stringTable[1]);
   }

   public void run() {
      this.logStarted();

      try {
         this.engine.delete(this.key, this.file);
      } catch (Throwable e) {
         this.logError(e);
      }

   }

   private void logStarted() {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[0], new Object[]{this.file.getPath(), this.key});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logError(Throwable e) {
      if(this.logger.isLoggable(Level.WARNING)) {
         String message = String.format(stringTable[2], new Object[]{this.file.getPath(), this.key});
         this.logger.log(Level.WARNING, message, e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 23);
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
            key = 97;
            break;
         case 1:
            key = 16;
            break;
         case 2:
            key = 69;
            break;
         case 3:
            key = 41;
            break;
         default:
            key = 23;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
