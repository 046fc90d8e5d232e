package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$GroupIndexer extends UnaryProcedure<Group> {
   private final String domainName;
   private final String username;
   private final SearchingEngine engine;
   private final FileSystemFactory fsFactory;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$GroupIndexer(String domainName, String username, SearchingEngine engine, FileSystemFactory fsFactory) {
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(username);
      this.username = username;
      Assert.notNull(engine);
      this.engine = engine;
      Assert.notNull(fsFactory);
      this.fsFactory = fsFactory;
      this.logger = Logger.getLogger(stringTable[2]);
   }

   @Override
   public void evaluate(Group group) {
      this.logStarted(group.getName());

      try {
         VirtualFileSystem fs = SearchingServiceTools.createGroupVFS(group.getResources(), this.domainName, this.username, this.fsFactory);
         Collection files = SearchingServiceTools.listFiles(fs);
         this.engine.index(new GroupKey(this.domainName, group.getName()), files);
         this.logCompleted(group.getName());
      } catch (Throwable e) {
         this.logError(e, group.getName());
      }

   }

   private void logStarted(String groupName) {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[0], new Object[]{groupName, this.domainName});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logCompleted(String groupName) {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[3], new Object[]{groupName, this.domainName});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logError(Throwable e, String groupName) {
      if(this.logger.isLoggable(Level.WARNING)) {
         String message = String.format(stringTable[1], new Object[]{groupName, this.domainName});
         this.logger.log(Level.WARNING, message, e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 116);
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
            key = 91;
            break;
         case 1:
            key = 72;
            break;
         case 2:
            key = 67;
            break;
         case 3:
            key = 44;
            break;
         default:
            key = 116;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
