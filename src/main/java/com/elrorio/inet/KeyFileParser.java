package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The base class for key file parsers.
 *
 */
public abstract class KeyFileParser implements KeyPairReader
   {
   // Constants ---------------------------------------------------------------

   public static int loopOnce = 0;
   private static final String charsetName = xorDecode(xorChars(""));
   private static final String endMarker = xorDecode(xorChars(""));
   private static final String beginMarker = xorDecode(xorChars(""));
   
   // Fields ------------------------------------------------------------------
   
   private static final String blank = "";
   
   private final Base64 base64 = new Base64();
   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

   // KeyPairReader implementation ---------------------------------------------
    
   public KeyPair readKeyPair(byte[] data, String password)
      throws KeyFormatException
      {
      Assert.notNull(data);
      Assert.notNull(password);
      
      KeyContainer key = parseKeyFile(data);
      
      try
      {
         if (key.isEncrypted())
            {
            throw new KeyFormatException(strings[0]);
            }
         
         return (createKeyContainer(key).generateKeyPair());
      }
      catch (IOException e)
      {
         throw new KeyFormatException(e.getMessage());
      }
     catch (GeneralSecurityException gse)
      {
     	 throw new KeyFormatException(gse.getMessage());
      }
     }

    /**
     * Creates a new key container for the specified key.
     * 
     * @param key The key.
     * @return The new key container.
     */
    protected abstract KeyPairSpec createKeyContainer(KeyContainer key) throws IOException;
    
    /**
     * Returns a string representing the type of key this parser parses.
     * 
     * @return The desired key type.
     */
    protected abstract String getKeyType();

   
   // Private methods ---------------------------------------------------------
   
    /**
     * Parses the specified key file.
     * 
     * @param keyFileData The data from the key file.
     * @return The key container.
     */
    private KeyContainer parseKeyFile(byte[] keyFileData)
    	{
       Assert.notNull(keyFileData);	

       try
	      {
	      String[] base64 = extractBody(new String(keyFileData, charsetName));
	      HashMap headers = new HashMap();
	      
	      int posAfterHeaders = parseHeaders(base64, headers);

	      StringBuffer buffer = new StringBuffer();
	      
	      for (int i = posAfterHeaders; i < base64.length; i++)
	      	{
	      	buffer.append(base64[i]);
	      	
	      	if (loopOnce != 0)
	      		break;
	      	}

	      byte[] blob = this.base64.decode(buffer.toString().toCharArray());

	      DataReader3 reader = new DataReader3(new ByteArrayInputStream(blob));

	      reader.readInt(); // this int is skipped
	      byte[] p1 = reader.readBytes();
	      String cipher = reader.readString();
	      byte[] p2 = reader.readBytes();
	      byte[] p3 = reader.readBytes();
	
	      return (new KeyContainer(getKeyType(), cipher, headers, p1, p2, p3));
	      }
	    catch (Exception exc)
	      {
	      throw new IllegalArgumentException(strings[1]);
	      }
	   }
	   	
    private String[] extractBody(String text) throws IOException
      {
      BufferedReader reader = new BufferedReader(new StringReader(text));
      
      // check for begin-key marker
      
      Assert.isTrue(reader.readLine().startsWith(beginMarker), strings[1]);
      
      ArrayList lines = new ArrayList();
      
      String s = reader.readLine();

      // read the remaining lines
      
      while (s != null)
      	{
      	lines.add(s);
      	
      	s = reader.readLine();
      	
      	if (loopOnce != 0)
      		break;
      	}
      
      // get rid of last line with end-key marker
      
      s = (String)lines.remove(lines.size() - 1);
      Assert.isTrue(s.startsWith(endMarker), strings[1]);
      
      String[] body = new String[lines.size()];
      lines.toArray(body);
      return (body);
      }
   
    private int parseHeaders(String[] base64, Map headers)
      {
      int k = 0;
      String delim = ":";
   
      for (int i = 0, pos = base64[i].indexOf(delim); i < base64.length && pos >= 0; i++,
         pos = base64[i].indexOf(delim))
         {
         headers.put(
            base64[i].substring(0, pos).trim(),
            (pos < base64[i].length() - 1)? base64[i].substring(pos + 1).trim(): blank);
         
         k++;
      	
         if (loopOnce != 0)
      		break;
         }
      
      return (k);
      }
    
    // Object overrides --------------------------------------------------------
      
    /**
     * Compares this parser to another parser for equality.
     *
     * @param other The instance to compare to.
     * @return <code>true</code> if the other parser is of the same class.
     */
    @Override
    public boolean equals(Object other)
        {
        if (this == other)
            {
            return (true);
            }
         if (other == null)
            {
            return (false);
            }

        return (getClass().equals(other.getClass()));
        }

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x61);
   		}
   	return data;
   	}

   private static String xorDecode(char[] data) {
      for (int i = 0, n = data.length; i < n; i++) {
         switch (i % 5) {
            case 0:
               data[i] = (char)(data[i] ^ 0x12);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x41);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x17);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x25);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x61);
               break;
         }
      }
      return new String(data).intern();
   }
   }
