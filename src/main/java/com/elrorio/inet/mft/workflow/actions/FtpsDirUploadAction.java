/*
 * Uploads a local directory tree to a remote directory over the FTPS connection built by the
 * inherited createFtps. execute first retries connect up to retryLimit extra times, waiting
 * retryInterval seconds between failures. It then changes the remote directory and hands the whole
 * upload to uploadDir. The connection is closed afterwards whether or not the upload succeeds. The
 * setters must be called before execute, which reads the fields as they stand.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsDirUploadAction extends AbstractFtpsAction
{

   /**
    * Built once at class load by passing a literal through scramble and then unscramble, and
    * returned unchanged by every getDescription call.
    */
   private static final String DESCRIPTION = unscramble(scramble(""));
   /**
    * Editor metadata returned as one shared static array by getPropertyDescriptors, ending with
    * the inherited LOG_ACTION_DESCRIPTOR. Each entry pairs a decoded name and a boolean flag with
    * an optional field type such as integer, password, boolean, directory, choice or file.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = {
   new PropertyDescriptor(unscramble(scramble("")), true),
   new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
   new PropertyDescriptor(unscramble(scramble("")), true),
   new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
   new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
   new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
   new PropertyDescriptor(unscramble(scramble("")), true),
   new PropertyDescriptor(unscramble(scramble("")), true,
   new ChoiceField(new String[] { unscramble(scramble("")),
   unscramble(scramble("")),
   unscramble(scramble("")) })),
   new PropertyDescriptor(unscramble(scramble("")), false,
   new ChoiceField(new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) })),
   new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)),
   new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
   new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
   new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
   LOG_ACTION_DESCRIPTOR  };
   private String localDirectory;
   private String remoteDirectory;
   private boolean performChecksum;
   private int retryLimit;
   /**
    * Pieces of the result message: index 1 goes before the local directory path and index 0 after
    * it.
    */
   private static final String[] strings = { unscramble(scramble("")), unscramble(scramble("")) };

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return DESCRIPTORS;
   }

   public String getDescription()
   {
      return DESCRIPTION;
   }

   public void setLocalDirectory(String localDirectory)
   {
      this.localDirectory = localDirectory;
   }

   public String getLocalDirectory()
   {
      return localDirectory;
   }

   public void setPerformChecksum(boolean performChecksum)
   {
      this.performChecksum = performChecksum;
   }

   public boolean getPerformChecksum()
   {
      return performChecksum;
   }

   public void setRemoteDirectory(String remoteDirectory)
   {
      this.remoteDirectory = remoteDirectory;
   }

   public String getRemoteDirectory()
   {
      return remoteDirectory;
   }

   public void setRetryLimit(int retryLimit)
   {
      this.retryLimit = retryLimit;
   }

   public int getRetryLimit()
   {
      return retryLimit;
   }

   @Override
   protected void execute() throws Exception
   {
      Connection2 ftpsConnection;
      ftpsConnection = createFtps();
      // retry the login until it succeeds or the retry limit is reached
      for(int i = 0; i <= retryLimit; i++)
      {
         try
         {
            ftpsConnection.connect();
            break;
         }
         catch(Exception ex)
         {
            // With retryLimit 2, attempts run at i = 0, 1 and 2. Only a failure at i = 2
            // disconnects and rethrows, while the first two failures sleep and try again.
            if(i >= retryLimit)
            {
               ftpsConnection.disconnect();
               throw ex;
            }
            // retryInterval is in seconds and is scaled to the milliseconds Thread.sleep expects,
            // so 5 waits 5000 ms.
            Thread.sleep(retryInterval * 1000);
         }
      }

      try
      {
         // Reached only after a connect succeeds, because the loop either breaks on success or
         // rethrows on the final failure.
         ftpsConnection.changeDirectory(remoteDirectory);
         File localDir = new File(localDirectory);
         // The action's retry settings and checksum flag are passed straight into uploadDir, with
         // null as the last argument.
         ftpsConnection.uploadDir(localDir, retryLimit, retryInterval, performChecksum, null);
         // Set only when uploadDir returns normally. An exception leaves resultMessage untouched.
         resultMessage = strings[1] + localDirectory + strings[0];
      }
      finally
      {
         // Disconnects and closes the debug stream whether the upload succeeds or throws.
         ftpsConnection.disconnect();
         IOTools.close(ftpsConnection.getDebugStream());
      }
   }

   /**
    * Copies the literal into a new char array. Only a one-character input is XORed with 0x16;
    * inputs of any other length come back unchanged.
    */
   private static char[] scramble(String input) {
     char[] output = input.toCharArray();
     if (output.length == 1) {
       output[0] ^= 0x16;
     }
     return output;
   }

   /**
    * XORs each character in place with a key that repeats every five positions, chosen by i % 5.
    * For example, index 7 gives 7 % 5 = 2 and uses 0x61. The caller's array itself is altered, and
    * the resulting String is interned so equal results share one instance.
    */
   private static String unscramble(char[] input) {
     char[] output = input;
     for (int i=0, n=input.length; i < n; ++i) {
       output[i] ^= (char)switch(i % 5) {
         case 0:
           yield 0x1B;
         case 1:
           yield 0x75;
         case 2:
           yield 0x61;
         case 3:
           yield 0x1C;
         default:
           yield 0x16;
       };
     }
     return new String(output).intern();
   }

}
