package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthMethodsReply extends ByteRecordBase
   {
   // Constants ---------------------------------------------------------------

   public static final int code = 0x33;

   // Factory Methods ---------------------------------------------------------

   public static AuthMethodsReply readFrom(InputStream in)
   throws IOException
      {
      Assert.notNull(in);
      
      String[] authList = NameList.read(in);
      boolean partialSuccess = BooleanValue.readChecked(in);
      
      return (new AuthMethodsReply(authList, partialSuccess));
      }

   // Fields ------------------------------------------------------------------

   private final String[] authenticationList;
   private final boolean partialFlag;
   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

   // Constructors ------------------------------------------------------------

   public AuthMethodsReply(String authenticationList[], boolean partialFlag)
      {
      super(code);
      
      Assert.notNull(authenticationList);
      this.authenticationList = authenticationList;
      this.partialFlag = partialFlag;
      }

   // Public Methods ----------------------------------------------------------

   /**
    * Returns a reference to the authentication list.
    * 
    * @return A reference to the authentication list.
    */
   public String[] getAuthenticationList()
      {
      return (authenticationList);
      }
      
   /**
    * Returns the partial success flag.
    * 
    * @return <code>true</code> if the partial success flag is set,
    * or <code>false</code> otherwise.
    */
   public boolean partialSuccess()
      {
      return (partialFlag);
      }

   /**
    * Writes this reply to the specified output stream.
    * 
    * @param out The output stream.
    * @throws IOException if there was an I/O error.
    */
   @Override
   public void writeTo(OutputStream out)
   throws IOException
      {
      super.writeTo(out);

      NameList.write(authenticationList, out);
      BooleanValue.writeChecked(partialFlag, out);
      }

   /**
    * Returns a string representation of the message.
    * 
    * @return A string representation of the message.
    */
   @Override
   public String toString()
      {
      StringBuffer sb = new StringBuffer();

      sb.append(strings[0]);
      sb.append(strings[2]).append(new NameList(authenticationList));
      sb.append(strings[1]).append(partialFlag);

      return (sb.toString());
      }

   // Private Methods ---------------------------------------------------------

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x70);
   		}
   	return data;
   	}

   private static String xorDecode(char[] data) {
      for (int i = 0, n = data.length; i < n; i++) {
         switch (i % 5) {
            case 0:
               data[i] = (char)(data[i] ^ 0xa);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x11);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x3f);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0xc);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x70);
               break;
         }
      }
      return new String(data).intern();
   }
   }
