package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$AccountIndexer extends UnaryProcedure<Account> {
   private final String domainName;
   private final SearchingEngine engine;
   private final FileSystemFactory fsFactory;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$AccountIndexer(String domainName, SearchingEngine engine, FileSystemFactory fsFactory) {
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(engine);
      this.engine = engine;
      Assert.notNull(fsFactory);
      this.fsFactory = fsFactory;
      this.logger = Logger.getLogger(stringTable[2]);
   }

   @Override
   public void evaluate(Account account) {
      this.logStarted(account.getLogin());

      try {
         VirtualFileSystem accountFS = SearchingServiceTools.createAccountVFS(account.getResources(), this.domainName, account.getLogin(), this.fsFactory);
         Collection files = SearchingServiceTools.listFiles(accountFS);
         this.engine.index(new AccountKey(this.domainName, account.getLogin()), files);
         this.logCompleted(account.getLogin());
      } catch (Throwable e) {
         this.logError(e, account.getLogin());
      }

   }

   private void logStarted(String login) {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[3], new Object[]{login, this.domainName});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logCompleted(String login) {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[1], new Object[]{login, this.domainName});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logError(Throwable e, String login) {
      if(this.logger.isLoggable(Level.WARNING)) {
         String message = String.format(stringTable[0], new Object[]{login, this.domainName});
         this.logger.log(Level.WARNING, message, e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 106);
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
            key = 39;
            break;
         case 1:
            key = 24;
            break;
         case 2:
            key = 6;
            break;
         case 3:
            key = 95;
            break;
         default:
            key = 106;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
