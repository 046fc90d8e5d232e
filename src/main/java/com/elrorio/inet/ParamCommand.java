/*
 * A PendingMessage that carries one string value, checked when it is constructed. getName returns
 * a fixed decoded name, and getParametersString joins a decoded prefix directly to the value.
 * accept dispatches to a ParamVisitor by casting the handler, so any other handler type throws
 * ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParamCommand extends PendingMessage
   {
   // Class fields ------------------------------------------------------------

   public static final String paramsPrefix = "";
   public static final String blankValue = "";
   
   // Fields ------------------------------------------------------------------

   private final String value;
   /**
    * strings[0] is the prefix placed before the value in the parameter string; strings[1] is the
    * command name.
    */
   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

   // Constructors ------------------------------------------------------------

   public ParamCommand(Session connection, String value)
      {
      super(connection);
      
      // The value is checked by Assert.isValidString before it is stored, so getValue and
      // getParametersString only ever see an accepted value.
      Assert.isValidString(value);
      this.value = value;
      }
      
   // Public interface --------------------------------------------------------

   public String getValue()
      {
      return (value);
      }
      
   @Override
   public String getName()
      {
      // Fixed for every instance; only the value differs between commands.
      return (strings[1]);
      }

   @Override
   public String getParametersString()
      {
      // Plain concatenation with no separator added; any spacing must already be part of
      // strings[0].
      return (strings[0] + value);
      }

   // Event protocol implementation -------------------------------------------

   @Override
   protected void accept(EventHandler handler)
      {
      ((ParamVisitor)handler).visit(this);
      }

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x73);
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
               data[i] = (char)(data[i] ^ 0x29);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x10);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x76);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x46);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x73);
               break;
         }
      }
      return new String(data).intern();
   }
   }
