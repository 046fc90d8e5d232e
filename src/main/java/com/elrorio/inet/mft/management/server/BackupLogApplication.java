/*
 * A command-line program that restores log records for one domain. main registers the BouncyCastle
 * provider and parses the single log option. It then constructs the application, which starts the
 * DB driver service and sets up the stores and service factories against this event context before
 * firing InitApplicationRequest. run resolves the domain named on the command line, replays its
 * report records as WrappedEvents, checks collected errors, fires ApplicationDisposedEvent and
 * always disposes resources. Failures inside run are printed and swallowed, so main's handler sees
 * only setup failures.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.ReportRecordQuery;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.WrappedEvent;
import com.elrorio.inet.mft.ExceptionRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.subsystems.dbdriver.DBDriverService;
import com.elrorio.inet.mft.subsystems.dbdriver.DriversFile;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BackupLogApplication extends CommonEventContext {

   public static void main(String[] s) {
      int flag = ServerApplication.count;
      // The provider is registered before the constructor builds the enciphered data source
      // factory.
      Security.addProvider(new BouncyCastleProvider());
      // Exits the process on bad arguments, so construction runs only with a parsed command line.
      setupCommandLine(s);
      try {
         // run catches every Throwable itself, so this handler and the exit status of 1 apply only
         // to failures in the constructor.
         new BackupLogApplication().run();
      } catch (Exception e) {
         System.out.println(strings[0]);
         e.printStackTrace();
         System.exit(1);
      }

      if(AbstractEvent.flag != 0) {
         ++flag;
         ServerApplication.count = flag;
      }

   }

   private static void setupCommandLine(String[] args) {
      try {
         // On any parse failure, the message printed next includes the command line's string form,
         // and the process exits with status 1.
         commandLine.setArguments(args);
      } catch (Exception e) {
         System.out.println(strings[5] + commandLine);
         System.exit(1);
      }

   }

   /**
    * By the time this body runs, the field initializers below have already created
    * dataSourceFactory and dbDriverService, in declaration order.
    */
   private BackupLogApplication() throws Exception {
      this.dbDriverService.start(this);
      new FileBackedStore(this, fileStoreName, false);
      // The audit, event log, statistics, password and account template services all share this
      // XMLFileFactory, which wraps the transacted source factory with the static key and IV.
      XMLFileFactory factory = new XMLFileFactory(new EncipheredSource.KeyedFactory(this.dataSourceFactory, encryptionKey, encryptionIv));
      new AuditServiceFactory(this, encryptedStoreName, factory, false);
      new EventLogServiceFactory(this, encryptedServiceName, factory);
      new StatisticsServiceFactory(this, statisticsName, factory);
      new PasswordServiceHandler(this, passwordServiceName, factory);
      new AccountTemplateService(this, accountTemplateName, factory);
      new DomainManager(this, domainManagerName, "");
      (new InitApplicationRequest(this)).fire();
   }

   private DBDriverService createDBDriversService() throws Exception {
      // Reads dataSourceFactory, which works only because that field is declared, and so
      // initialized, before dbDriverService.
      DBDriverService service = new DBDriverService(new DriversFile(this.getTransactedSource(driversFilePath)));
      return service;
   }

   private void run() {
      // Gives the value of the log option, which names the domain to restore.
      String value = commandLine.getOptionValue(logOption);

      try {
         Domain domain = (new DomainFinder(this, value)).dispatch().getDomain();
         if(domain == null) {
            // A domain that is not found becomes an exception whose message is formatted from
            // strings[2] with the value. The Throwable handler below prints it.
            throw new Exception((new MessageFormat(strings[2])).format(new Object[]{value}));
         }

         this.restoreLog(domain, (new ReportRecordQuery(domain)).execute().iterator());
         (new ExceptionRequest(domain)).checkErrors();
         (new ApplicationDisposedEvent(this)).fire();
      } catch (HandleException e) {
         System.out.println(strings[4]);
      } catch (PermissionException e) {
         System.out.println(strings[1] + e.getMessage());
      } catch (Throwable e) {
         System.out.println(strings[3] + e.getMessage());
      } finally {
         // Resources are released whether run succeeds or fails.
         this.dispose();
      }

   }

   private void dispose() {
      // The driver service is stopped before the data source factory that backs its drivers file
      // is disposed.
      this.dbDriverService.stop();
      this.dataSourceFactory.dispose();
   }

   private void restoreLog(Domain domain, RecordIterator it) throws IOException {
      int flag = ServerApplication.count;

      try {
         FileMetadata record;
         // Processing stops as soon as next() returns null, and an empty query returns at once.
         do {
            if((record = it.next()) == null) {
               return;
            }

            (new WrappedEvent(domain, record)).process();
         } while(flag == 0);
      } finally {
         // The iterator is closed even when processing a record throws.
         it.close();
      }

   }

   private DataSource getTransactedSource(String path) throws Exception {
      return this.dataSourceFactory.create(path);
   }

   /**
    * Must stay above dbDriverService, because createDBDriversService reads this field during
    * initialization.
    */
   private final DataSourceFactory<String> dataSourceFactory = new TransactedFileSourceFactory("", transactedDataPath);
   private final DBDriverService dbDriverService = this.createDBDriversService();

   private static final String fileStoreName = decode(toChars(""));
   private static final String statisticsName = decode(toChars(""));
   private static final String transactedDataPath = decode(toChars(""));
   private static final String encryptedStoreName = decode(toChars(""));
   private static final String accountTemplateName = decode(toChars(""));
   private static final String domainManagerName = decode(toChars(""));
   private static final String driversFilePath = decode(toChars(""));
   private static final String passwordServiceName = decode(toChars(""));
   private static final String encryptedServiceName = decode(toChars(""));

   private static final String[] strings;

   private static final byte[] encryptionKey = new byte[]{};
   private static final byte[] encryptionIv = new byte[]{};

   private static final PairOption logOption = new PairOption(decode(toChars("")), decode(toChars("")), true, 2147483647);
   private static final CommandLine commandLine = new CommandLine(new Option[]{logOption});

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 37);
      }

      return chars;
   }

   // Decodes the XOR-obfuscated string constants.
   private static String decode(char[] chars) {
      int length = chars.length;
      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 26;
            break;
         case 1:
            key = 121;
            break;
         case 2:
            key = 59;
            break;
         case 3:
            key = 8;
            break;
         default:
            key = 37;
         }
         chars[i] = (char)(c ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      // Runs after the static fields above it, following textual order.
      strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
      };
   }
}
