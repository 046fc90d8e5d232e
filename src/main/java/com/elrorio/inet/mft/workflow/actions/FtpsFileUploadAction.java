/*
 * Uploads one local file into a remote directory over FTPS, retrying the whole attempt up to
 * retryLimit more times. Each attempt connects, changes to remoteDirectory, sets the transfer mode
 * and uploads. Later attempts try to resume from the size already on the server. When enabled and
 * supported, a checksum is then compared. Every attempt disconnects in its own finally, and the
 * debug stream is closed once when the loop is done. A failed checksum is handled like any other
 * failed attempt.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsFileUploadAction extends AbstractFtpsAction
{

   /**
    * Built once at class load through scramble and unscramble, and returned by getDescription.
    */
   private static final String DESCRIPTION = unscramble(scramble(""));
   /**
    * Shared static editor metadata for the configurable properties, ending with the inherited
    * LOG_ACTION_DESCRIPTOR. Each entry holds a decoded name, a boolean flag and an optional field
    * type.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = {
   new PropertyDescriptor(unscramble(scramble("")), true),
   new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
   new PropertyDescriptor(unscramble(scramble("")), true),
   new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
   new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
   new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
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
   private String localFile;
   private String remoteDirectory;
   private boolean performChecksum;
   private int retryLimit;
   /**
    * Index 0 is the feature name checked before verifying a checksum. Indices 1 and 2 wrap
    * localFile in the result message.
    */
   private static final String[] strings = { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) };

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      return DESCRIPTORS;
   }

   public String getDescription()
   {
      return DESCRIPTION;
   }

   public String getLocalFile()
   {
      return localFile;
   }

   public void setLocalFile(String localFile)
   {
      this.localFile = localFile;
   }

   public String getRemoteDirectory()
   {
      return remoteDirectory;
   }

   public void setRemoteDirectory(String remoteDirectory)
   {
      this.remoteDirectory = remoteDirectory;
   }

   public boolean getPerformChecksum()
   {
      return performChecksum;
   }

   public void setPerformChecksum(boolean performChecksum)
   {
      this.performChecksum = performChecksum;
   }

   public int getRetryLimit()
   {
      return retryLimit;
   }

   public void setRetryLimit(int retryLimit)
   {
      this.retryLimit = retryLimit;
   }

   @Override
   protected void execute()
           throws Exception
   {
      Connection2 ftpsConnection;
      ftpsConnection = createFtps();
      // The outer finally closes the debug stream once, after success or after the final attempt
      // rethrows.
      try
      {
         // retryLimit + 1 attempts in total. With retryLimit 3, the fourth failure is the one that
         // escapes.
         for(int i = 0; i <= retryLimit; i++)
         {
            try
            {
               ftpsConnection.connect();
               // Repeated on every attempt because each attempt starts from a fresh connect.
               ftpsConnection.changeDirectory(remoteDirectory);
               setTransferMode(ftpsConnection);
               File localFileObj = new File(localFile);
               // The attempt index decides whether uploadFile first tries to resume.
               uploadFile(ftpsConnection, localFileObj, i);
               checkIntegrity(ftpsConnection, localFileObj);
               resultMessage = strings[1] + localFile + strings[2];
               break;
            }
            catch(Exception ex)
            {
               // Only the last attempt rethrows. Earlier failures wait retryInterval seconds,
               // converted to milliseconds, and loop again.
               if(i == retryLimit)
                  throw ex;
               if(i < retryLimit)
               {
                  try
                  {
                     Thread.sleep(retryInterval * 1000);
                  }
                  catch(InterruptedException ie) { }
               }
            }
            finally
            {
               // Disconnects after each attempt, successful or not, before the loop either breaks
               // or reconnects.
               ftpsConnection.disconnect();
            }
         }

      }
      finally
      {
         IOTools.close(ftpsConnection.getDebugStream());
      }
   }

   /**
    * Sends the local file under its own name into the current remote directory, then fires the
    * upload event with the file's path, name and length.
    */
   private void uploadFile(final Connection2 ftpsConnection, File localFileObj, int retries)
           throws ProtocolException
   {
      // on a retry, try to resume from the size already on the server first
      if(retries > 0)
         try
         {
            // Asks the server for the size of the partial copy under the same name and resumes
            // from there. If 8192 bytes are already remote, 8192 is passed as the starting point.
            ftpsConnection.resumeUpload(localFileObj, ftpsConnection.getFileSize(localFileObj.getName()));
         }
         catch(Exception _ex)
         {
            // Any failure, whether in getFileSize or in resumeUpload, falls back to a full upload.
            ftpsConnection.upload(localFileObj);
         }
      else
         ftpsConnection.upload(localFileObj);
      fireExternalFileUploaded(localFileObj.getAbsolutePath(), localFileObj.getName(), localFileObj.length());
   }

   private void checkIntegrity(final Connection2 ftpsConnection, File localFileObj)
           throws ProtocolException
   {
      // Checks only when checksums are enabled and the server reports the feature. The remote side
      // is the same file name in the current remote directory, and a mismatch error propagates to
      // execute and triggers a retry.
      if(performChecksum && ftpsConnection.isFeatureSupported(strings[0]))
         ftpsConnection.verifyChecksum(localFileObj, localFileObj.getName());
   }

   /**
    * Copies the literal into a new array and XORs it with 0x48 only when it has exactly one
    * character.
    */
   private static char[] scramble(String input) {
     char[] output = input.toCharArray();
     if (output.length == 1) {
       output[0] ^= 0x48;
     }
     return output;
   }

   /**
    * XORs the array in place with a key that repeats every five characters, picked by i % 5; index
    * 5 wraps back to 0x28. The result is returned as an interned String.
    */
   private static String unscramble(char[] input) {
     char[] output = input;
     for (int i=0, n=input.length; i < n; ++i) {
       output[i] ^= (char)switch(i % 5) {
         case 0:
           yield 0x28;
         case 1:
           yield 0x16;
         case 2:
           yield 0x08;
         case 3:
           yield 0x06;
         default:
           yield 0x48;
       };
     }
     return new String(output).intern();
   }

}
