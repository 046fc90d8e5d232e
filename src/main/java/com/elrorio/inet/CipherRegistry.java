/*
 * Maps cipher ids to CipherSpec2 entries and matches ids without regard to case, because every id
 * is upper-cased on insert, lookup and removal. register and unregister assert that the id is
 * absent or present, and every query path goes through lookup, which asserts the id is registered
 * before fetching it. getInstance lazily creates one shared registry under the class lock. The
 * copy constructor starts a separate map from a parent's entries. Creating a Cipher is left to the
 * CipherSpec2 found by lookup, which is asked for a default, encrypting or decrypting instance.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherRegistry
   {
   // Class fields ------------------------------------------------------------

   private static CipherRegistry instance;
   
   // Fields ------------------------------------------------------------------

   private final HashMap ciphers = new HashMap();
   
   /**
    * Assert messages: index 1 when an id is already registered, index 0 when an id is not
    * registered.
    */
   private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };
   
   // Constructors ------------------------------------------------------------
   
   public static synchronized CipherRegistry getInstance() {
      // Created on the first call only; the method is synchronized, so concurrent first calls
      // still produce one shared instance.
      if (instance==null)
         instance = new CipherRegistry();
      return instance;
   }

   public CipherRegistry()
      {
      }

   public CipherRegistry(CipherRegistry parent)
      {
      Assert.notNull(parent);
      // Copies the parent's entries at construction time; later register or clear calls on either
      // registry leave the other's map unchanged, though both hold the same CipherSpec2 objects.
      ciphers.putAll(parent.ciphers);
      }
      
   // Public interface ---------------------------------------------------------
   
   public void register(String cipherId, String transformation, int keySize)
      {
      Assert.isTrue(!isRegistered(cipherId), strings[1]);
      
      // The key is upper-cased while the spec keeps the id as given, so registering "aes" after
      // "AES" fails the assertion above.
      ciphers.put(cipherId.toUpperCase(), new CipherSpec2(cipherId, transformation, keySize));
      }
   
   public void unregister(String cipherId)
      {
      Assert.isTrue(isRegistered(cipherId), strings[0]);

      ciphers.remove(cipherId.toUpperCase());
      }
   
   public void clear()
      {
      ciphers.clear();
      }

   public boolean isRegistered(String cipherId)
      {
      // Every public method reaches this check, so a null id throws NullPointerException here.
      return (ciphers.containsKey(cipherId.toUpperCase()));
      }

   public Cipher createDefaultCipher(String cipherId)
   throws NoSuchAlgorithmException, NoSuchPaddingException
      {
      return (lookup(cipherId).createCipher());
      }

   public Cipher createEncryptCipher(String cipherId, PassphraseKey params)
   throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, 
      InvalidKeyException
      {
      // Encryption and decryption share one spec; only the mode constant passed to initCipher
      // differs.
      return (lookup(cipherId).initCipher(params, Cipher.ENCRYPT_MODE));
      }
      
   public Cipher createDecryptCipher(String cipherId, PassphraseKey params)
   throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
      InvalidKeyException
      {
      return (lookup(cipherId).initCipher(params, Cipher.DECRYPT_MODE));
      }

   public String getTransformation(String cipherId)
      {
      return (lookup(cipherId).getAlgorithm());
      }

   public int getBlockSize(String cipherId)
      {
      return (lookup(cipherId).getKeySize());
      }

   // Private methods ---------------------------------------------------------
   
   private CipherSpec2 lookup(String cipherId)
      {
      // Fails with the "not registered" message instead of returning null to the create and get
      // methods.
      Assert.isTrue(isRegistered(cipherId), strings[0]);

      return ((CipherSpec2)ciphers.get(cipherId.toUpperCase()));
      }
   
   // Obfuscated string decoding: XOR with a five-value key
   private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x1f);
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
               data[i] = (char)(data[i] ^ 0x1f);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x4);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x4f);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x1e);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x1f);
               break;
         }
      }
      return new String(data).intern();
   }
   }
