/*
 * A byte record with type code 0x15 and no body. Both readFrom factories only assert that their
 * source is non-null and then return a fresh message without reading, so nothing after the code is
 * consumed. Writing is inherited from ByteRecordBase, and toString returns one fixed text.
 */
package com.elrorio.inet;

import com.elrorio.inet.expect.DataSource2;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class NoopMessage extends ByteRecordBase
   {
   // Constants ---------------------------------------------------------------
   
   public static final int code = 0x15;
   
   // Factory Methods ---------------------------------------------------------

   public static NoopMessage readFrom(InputStream in)
   {
      Assert.notNull(in);
      
      // Reads nothing from in, because a noop has no fields to decode.
      return (new NoopMessage());
   }

   /**
    * Behaves like the stream overload, but takes a DataSource2 and is declared to return the base
    * type.
    */
   public static ByteRecordBase readFrom(DataSource2 input)
   {
      Assert.notNull(input);
      
      return (new NoopMessage());
   }
   
   // Fields ------------------------------------------------------------------

   private static final String text = xorDecode(xorChars(""));
   
   // Constructors ------------------------------------------------------------

   public NoopMessage()
   {
       // The base class keeps the code that identifies this record type.
       super(code);
   }
   
   // Public Methods ----------------------------------------------------------
   
   /**
    * Returns a string representation of the message.
    * 
    * @return A string representation of the message.
    */
    @Override
    public String toString()
       {
       // A decoded constant shared by every instance, since the message has no fields to show.
       return (text);
       }

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String source)
   	{
   	char[] data = source.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x7b);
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
               data[i] = (char)(data[i] ^ 0x6e);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x56);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x4a);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x1b);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x7b);
               break;
         }
      }
      return new String(data).intern();
   }
   }
