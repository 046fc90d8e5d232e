/*
 * A PendingMessage with a fixed name and an empty parameter string. It is dispatched through
 * accept, which casts the handler to NoParamsVisitor and calls visit with this command. A handler
 * of any other type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParamsCommand extends PendingMessage
   {
   // Fields ------------------------------------------------------------------

   private static final String name = xorDecode(xorChars(""));
   
   // Constructors ------------------------------------------------------------

   public NoParamsCommand(Session connection)
      {
      super(connection);
      }
   
   // Public interface --------------------------------------------------------

   @Override
   public String getName()
      {
      // The same string for every instance, because the command carries no per-instance data.
      return (name);
      }

   @Override
   public String getParametersString()
      {
      // Always empty, since the command holds no parameters to format.
      return ("");
      }

   // Event protocol implementation -------------------------------------------

   @Override
   protected void accept(EventHandler handler)
      {
      ((NoParamsVisitor)handler).visit(this);
      }

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x7c);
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
               data[i] = (char)(data[i] ^ 0x68);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x60);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x2f);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x3c);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x7c);
               break;
         }
      }
      return new String(data).intern();
   }
   }
