package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedText
{
   private final String text;
   private final boolean flag;
   
   public static int count = 0;

   public static FlaggedText read(InputStream in)
      throws IOException
   {
      Assert.notNull(in);
      byte[] textBytes = BinaryIo.readBytes(in);
      String text = new String(textBytes, strings);
      boolean flag = BooleanValue.readChecked(in);
      return new FlaggedText(text, flag);
   }

   public FlaggedText(String text, boolean flag)
   {
      Assert.notNull(text);
      
      this.text = text;
      this.flag = flag;
   }

   public String getText()
   {
      return text;
   }

   public boolean getFlag()
   {
      return flag;
   }

   public void write(OutputStream out)
      throws IOException
   {
      Assert.notNull(out);

      byte[] tmp = text.getBytes(strings);

      BinaryIo.writeBytes(tmp, out);
      BooleanValue.writeChecked(flag, out);
   }

   @Override
   public String toString()
   {
      return text;
   }
   
   private static final String strings = decodeString(decodeChars(""));

   private static char[] decodeChars(String s_9999) {
      char[] c = s_9999.toCharArray();
      if (c.length == 1) {
         c[0] = (char)(c[0] ^ 72);
      }
      return c;
   }

   private static String decodeString(char[] s_9997) {
      int v = 0;
      int l = s_9997.length;
      char[] t = s_9997;
      while (l > v) {
         switch (v % 5) {
            case 0: t[v] = (char)(t[v] ^ 12); break;
            case 1: t[v] = (char)(t[v] ^ 118); break;
            case 2: t[v] = (char)(t[v] ^ 26); break;
            case 3: t[v] = (char)(t[v] ^ 85); break;
            default: t[v] = (char)(t[v] ^ 72); break;
         }
         v++;
      }
      return new String(t).intern();
   }
}
