package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.GroupLister;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$DomainIndexer extends UnaryProcedure<EventContext> {
   private final SearchingEngine engine;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$DomainIndexer(SearchingEngine engine) {
      Assert.notNull(engine);
      this.engine = engine;
      this.logger = Logger.getLogger(stringTable[2]);
   }

   @Override
   public void evaluate(EventContext context) {
      this.logStarted(context.getName());

      try {
         CommonFileSystemFactory fsFactory = new CommonFileSystemFactory(context, false);
         this.indexGroups(context, fsFactory);
         this.indexAccounts(context, fsFactory);
         this.logCompleted(context.getName());
      } catch (Throwable e) {
         this.logError(e, context.getName());
      }

   }

   private void indexGroups(EventContext context, CommonFileSystemFactory fsFactory) {
      try {
         GroupLister groupLister = new GroupLister(context);
         Collection groups = groupLister.execute().getItems();
         Algorithms.forEach(groups, new SearchingService$GroupIndexer(context.getName(), "", this.engine, fsFactory));
      } catch (Throwable e) {
         this.logError(e, context.getName());
      }

   }

   private void indexAccounts(EventContext context, CommonFileSystemFactory fsFactory) {
      try {
         AccountLister accountLister = new AccountLister(context);
         Collection accounts = accountLister.execute().getItems();
         Algorithms.forEach(accounts, new SearchingService$AccountIndexer(context.getName(), this.engine, fsFactory));
      } catch (Throwable e) {
         this.logError(e, context.getName());
      }

   }

   private void logStarted(String domainName) {
      if(this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, String.format(stringTable[3], new Object[]{domainName}));
      }

   }

   private void logCompleted(String domainName) {
      if(this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, String.format(stringTable[1], new Object[]{domainName}));
      }

   }

   private void logError(Throwable e, String domainName) {
      if(this.logger.isLoggable(Level.WARNING)) {
         this.logger.log(Level.WARNING, String.format(stringTable[0], new Object[]{domainName}), e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 109);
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
            key = 82;
            break;
         case 1:
            key = 33;
            break;
         case 2:
            key = 104;
            break;
         case 3:
            key = 63;
            break;
         default:
            key = 109;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
