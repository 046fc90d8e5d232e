/*
 * Encodes an UppercaseParameterizedCommand as three MessageIo fields in a fixed order: the codec
 * name, the key, then the value. Each field is read or written with strings[2] as its extra
 * argument. read first compares the leading field with getName, ignoring case, and returns null
 * when it does not match. isEnabled always reports false, and getHelp returns a fixed decoded
 * text.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringPairMessageCodec implements Codec2
   {
   // Fields ------------------------------------------------------------------

   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

   // Codec2 implementation ---------------------------------------------------

   @Override
   public String getName()
      {		
      return (strings[1]);
      }
   
   @Override
   public Class getMessageClass()
      {
      return (UppercaseParameterizedCommand.class);
      }
   
   @Override
   public String getHelp()
      {
      return (strings[0]);
      }
   
   @Override
   public boolean isEnabled()
      {
      return (false);
      }
    
   @Override
   public void write(PendingMessage message, OutputStream out)
   throws IOException
      {
      UppercaseParameterizedCommand command = (UppercaseParameterizedCommand)message;
      
      // The name goes first so that read can recognise the message. Key and value then follow with
      // the last flag set to true, unlike the name, and this order must match read.
      MessageIo.writeField(getName(), strings[2], false, false, out);
      MessageIo.writeField(command.getKey(), strings[2], false, true, out);
      MessageIo.writeField(command.getValue(), strings[2], false, true, out);
      }
   
   @Override
   public PendingMessage read(Session connection, InputStream in)
   throws IOException
      {
      if (!MessageIo.readField(in, false, strings[2]).equalsIgnoreCase(getName()))
         {
         // By this point one field has already been consumed from in.
         return (null);
         }
      
      // Key and value are read in the order write emits them.
      String key = MessageIo.readField(in, false, strings[2]);
      String value = MessageIo.readField(in, false, strings[2]);
      
      // A missing value becomes "", so the command never holds a null value; the key is not
      // defaulted.
      return (new UppercaseParameterizedCommand(connection, key, (value != null)? value: ""));
      }

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x7e);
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
               data[i] = (char)(data[i] ^ 0x3);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x1d);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x49);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x5c);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x7e);
               break;
         }
      }
      return new String(data).intern();
   }
   }
