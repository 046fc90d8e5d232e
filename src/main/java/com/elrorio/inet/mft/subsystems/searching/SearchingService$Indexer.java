package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$Indexer implements Runnable {
   private final EventContext context;
   private final SearchingEngine engine;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$Indexer(EventContext context, SearchingEngine engine) {
      Assert.notNull(context);
      this.context = context;
      Assert.notNull(engine);
      this.engine = engine;
      this.logger = Logger.getLogger(stringTable[1]);
   }

   public void run() {
      this.logStarted();

      try {
         DomainLister domainLister = new DomainLister(this.context);
         Collection domains = domainLister.execute().getItems();
         Algorithms.forEach(domains, new SearchingService$DomainIndexer(this.engine));
         this.logCompleted();
      } catch (Throwable e) {
         this.logError(e);
      }

   }

   private void logStarted() {
      if(this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, stringTable[0]);
      }

   }

   private void logCompleted() {
      if(this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, stringTable[2]);
      }

   }

   private void logError(Throwable e) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, stringTable[3], e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 9);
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
            key = 60;
            break;
         case 1:
            key = 77;
            break;
         case 2:
            key = 104;
            break;
         case 3:
            key = 84;
            break;
         default:
            key = 9;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
