/*
 * Describes one cipher algorithm for an owning AlgorithmRegistry and builds javax.crypto Cipher
 * objects from it. The constructor computes blockSize eagerly by creating one instance of the
 * algorithm, so an unavailable algorithm fails at construction with IllegalArgumentException.
 * createCipher makes the same provider choice: the provider named by
 * AlgorithmRegistry.nameOf(owner) when there is one, the default lookup otherwise. It then
 * initialises the cipher with a raw key and IV. An algorithm equal to strings[0] skips the JCE
 * lookup in both paths and uses a NullCipher.
 */
package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherSpec
   {
   // Instance fields ----------------------------------------------------------

   public String algorithm;
   public int keySize;
   public int blockSize;
   final AlgorithmRegistry owner;

   // Fields -------------------------------------------------------------------

   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

   // Constructors -------------------------------------------------------------

   public CipherSpec(AlgorithmRegistry owner, String algorithm, int keySize)
      {
      this.owner = owner;
      this.algorithm = algorithm;
      this.keySize = keySize;
      // Must come after owner and algorithm are assigned, because computeBlockSize reads both.
      this.blockSize = computeBlockSize();
      }

   // Public interface ---------------------------------------------------------

   /**
    * Creates an initialized cipher from this specification.
    * 
    * @param key The key to use.
    * @param initVector The initialization vector to use.
    * @param mode The cipher mode to use.
    * @return The initialized cipher.
    */
   public Cipher createCipher(byte[] key, byte[] initVector, int mode)
   throws CodecException
      {
      // The NullCipher returned here passes data through unchanged, and key, initVector and mode
      // are ignored.
      if (algorithm.equals(strings[0]))
         {
         return (new NullCipher());
         }

      try
         {
         Cipher cipher;

         // A non-null provider name forces lookup in that provider only; with null the JCE
         // searches every installed provider.
         if (AlgorithmRegistry.nameOf(owner) != null)
            {
            cipher = Cipher.getInstance(algorithm, AlgorithmRegistry.nameOf(owner));
            }
         else
            {
            cipher = Cipher.getInstance(algorithm);
            }

         initCipher(cipher, mode, key, initVector);

         return (cipher);
         }
      catch (Exception e)
         {
         // Unknown algorithm or provider, bad padding, wrong key length or an unacceptable IV all
         // surface as one CodecException that wraps the cause.
         throw new CodecException(e);
         }
      }

   // Private methods ----------------------------------------------------------

   private int computeBlockSize()
      {
      if (algorithm.equals(strings[0]))
         {
         return (new NullCipher().getBlockSize());
         }

      try
         {
         Cipher cipher;

         if (AlgorithmRegistry.nameOf(owner) != null)
            {
            cipher = Cipher.getInstance(algorithm, AlgorithmRegistry.nameOf(owner));
            }
         else
            {
            cipher = Cipher.getInstance(algorithm);
            }

         return (cipher.getBlockSize());
         }
      catch (Exception e)
         {
         // The cause is dropped; the message is a fixed prefix followed by the algorithm name.
         throw new IllegalArgumentException(strings[1] + algorithm);
         }
      }
   	  
   private void initCipher(Cipher cipher, int mode, byte[] key, byte[] iv) throws Exception
   	  {
   	  // A transformation such as "AES/CBC/PKCS5Padding" becomes "AES" for the SecretKeySpec; "AES"
   	  // alone has no slash and stays as it is.
   	  String cipherName = cipher.getAlgorithm();
   	  int pos = cipherName.indexOf('/');
   	  if (pos > 0)
   	  	{
   	  	cipherName = cipherName.substring(0, pos);
   	  	}
   	  // IvParameterSpec needs a non-null array, so a null iv throws here and is wrapped by
   	  // createCipher.
   	  cipher.init(mode, new SecretKeySpec(key, cipherName), new IvParameterSpec(iv));
   	  }

   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x1d);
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
               data[i] = (char)(data[i] ^ 0x0c);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x2a);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x76);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x1d);
               break;
         }
      }
      return new String(data).intern();
   }
   }
