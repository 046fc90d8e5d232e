package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$IndexingTask extends TimerTask {
   private final ExecutorService taskExecutor;
   private final EventContext context;
   private final SearchingEngine engine;
   private final Timer timer;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$IndexingTask(ExecutorService taskExecutor, EventContext context, SearchingEngine engine, long period) {
      int counter = SearchingService.counter;
      Assert.notNull(taskExecutor);
      this.taskExecutor = taskExecutor;
      Assert.notNull(context);
      this.context = context;
      Assert.notNull(engine);
      this.engine = engine;
      this.timer = new Timer(true);
      this.logger = Logger.getLogger(stringTable[2]);
      this.timer.schedule(this, period, period);
      if(counter != 0) {
         AbstractEvent.counter = AbstractEvent.counter + 1;
      }

   }

   @Override
   public void run() {
      this.logStarted();

      try {
         this.taskExecutor.submit(new SearchingService$Indexer(this.context, this.engine));
      } catch (Throwable e) {
         this.logError(e);
      }

   }

   @Override
   public boolean cancel() {
      boolean result = super.cancel();
      this.timer.cancel();
      return result;
   }

   private void logStarted() {
      if(this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, stringTable[0]);
      }

   }

   private void logError(Throwable e) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, stringTable[1], e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 74);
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
            key = 71;
            break;
         case 1:
            key = 96;
            break;
         case 2:
            key = 24;
            break;
         case 3:
            key = 74;
            break;
         default:
            key = 74;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
