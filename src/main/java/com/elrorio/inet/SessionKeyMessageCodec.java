/*
 * A protocol codec that handles only SessionKeyMessage. read builds the message straight from the
 * two byte arrays it receives and never touches the params stream. write asserts that the
 * request's runtime class is exactly SessionKeyMessage. getName and the assertion message both
 * come from the decoded string table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SessionKeyMessageCodec implements ProtocolCodec
   {
   // Fields ------------------------------------------------------------------

   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

   // ProtocolCodec implementation --------------------------------------------

   public String getName()
      {
      return (strings[0]);
      }

   public Class[] getMessageClasses()
      {
      // Returns a new array on each call, so a caller that changes it does not change the codec's
      // answer.
      return (new Class[] { SessionKeyMessage.class });
      }
      
   public void write(PendingMessage request, OutputStream out)
   throws IOException
      {
      // Compares Class objects for equality, so a subclass of SessionKeyMessage fails this
      // assertion as well.
      Assert.areEqual(request.getClass(), SessionKeyMessage.class, strings[1]);
      }
      
   public PendingMessage read(Session connection, byte[] in, byte[] out, InputStream params)  
   throws IOException
      {
      // in and out go to the message as given; params is ignored, so nothing is read from the
      // stream.
      return (new SessionKeyMessage(connection, in, out));
      }

   // Private methods ---------------------------------------------------------

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
      {
      char[] data = text.toCharArray();
      if (data.length == 1)
         {
         data[0] = (char)(data[0] ^ 0x3e);
         }
      return data;
      }

   /**
    * Each character is XORed in place with one of five values, chosen by its index modulo 5, and
    * the result is interned.
    */
   private static String xorDecode(char[] data) {
      for (int i = 0, n = data.length; i < n; i++) {
         switch (i % 5) {
            case 0:
               data[i] = (char)(data[i] ^ 0x2e);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x0d);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x2a);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x5);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x3e);
               break;
         }
      }
      return new String(data).intern();
   }
   }
