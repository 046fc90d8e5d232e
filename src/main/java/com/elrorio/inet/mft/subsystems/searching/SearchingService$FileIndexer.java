package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$FileIndexer implements Runnable {
   private final SearchingEngine engine;
   private final EventContext domain;
   private final Account account;
   private final VirtualFile file;
   private final FileSystemFactory fsFactory;
   private final Logger logger;
   private static final String[] stringTable = {decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))};

   public SearchingService$FileIndexer(SearchingEngine engine, EventContext domain, Account account, VirtualFile file, FileSystemFactory fsFactory) {
      int counter = SearchingService.counter;
      Assert.notNull(engine);
      this.engine = engine;
      Assert.notNull(domain);
      this.domain = domain;
      Assert.notNull(account);
      this.account = account;
      Assert.notNull(file);
      this.file = file;
      Assert.notNull(fsFactory);
      this.fsFactory = fsFactory;
      this.logger = Logger.getLogger(stringTable[2]);
      if(AbstractEvent.counter != 0) {
         counter++;
         SearchingService.counter = counter;
      }

   }

   public void run() {
      this.logStarted();

      try {
         Pair source = this.determineSource();
         Collection files = this.listFiles((VirtualFileSystem)source.getSecond());
         this.engine.add((IndexKey)source.getFirst(), files);
      } catch (Throwable e) {
         this.logError(e);
      }

   }

   private Pair<IndexKey, VirtualFileSystem> determineSource() throws Exception {
      VirtualFileSystem accountFS = SearchingServiceTools.createAccountVFS(this.account.getResources(), this.domain.getName(), this.account.getLogin(), this.fsFactory);
      if(this.account.getGroupName() == null) {
         return Pair.pair(new AccountKey(this.domain.getName(), this.account.getLogin()), accountFS);
      } else {
         VirtualFileSystem groupFS = this.getGroupVFS();
         String path = VfsPaths.getParentPath(this.file.getPath());
         String accountVFSPath = this.resolvePath(path, accountFS);
         String groupVFSPath = this.resolvePath(path, groupFS);
         return accountVFSPath.length() > groupVFSPath.length()?Pair.pair(new AccountKey(this.domain.getName(), this.account.getLogin()), accountFS):Pair.pair(new GroupKey(this.domain.getName(), this.account.getGroupName()), groupFS);
      }
   }

   private VirtualFileSystem getGroupVFS() throws Exception {
      GroupRequest groupRequest = new GroupRequest(this.account.getGroupName());
      Group group = this.domain.post(groupRequest).getGroup();
      return SearchingServiceTools.createGroupVFS(group.getResources(), this.domain.getName(), this.account.getLogin(), this.fsFactory);
   }

   private String resolvePath(String path, VirtualFileSystem vfs) {
      try {
         return vfs.getFile(path).getPath();
      } catch (VfsException e) {
         return "";
      }
   }

   private Collection<VirtualFile> listFiles(VirtualFileSystem fs) throws Exception {
      return this.file.isDirectory()?SearchingServiceTools.listFiles(fs):CollectionTools.list(new VirtualFile[]{this.file});
   }

   private void logStarted() {
      if(this.logger.isLoggable(Level.FINE)) {
         String message = String.format(stringTable[0], new Object[]{this.file.getPath(), this.account.getLogin(), this.domain.getName()});
         this.logger.log(Level.FINE, message);
      }

   }

   private void logError(Throwable e) {
      if(this.logger.isLoggable(Level.WARNING)) {
         String message = String.format(stringTable[1], new Object[]{this.file.getPath(), this.account.getLogin(), this.domain.getName()});
         this.logger.log(Level.WARNING, message, e);
      }

   }

   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 96);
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
            key = 35;
            break;
         case 2:
            key = 96;
            break;
         case 3:
            key = 119;
            break;
         default:
            key = 96;
         }

         c = (char)(c ^ key);
         chars[i] = c;
      }

      return (new String(chars)).intern();
   }
}
