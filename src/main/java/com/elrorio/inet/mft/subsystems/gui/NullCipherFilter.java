/*
 * Cipher filter that imposes no restriction and returns the given array itself.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class NullCipherFilter implements SSLCipherFilter {
   public String[] apply(String[] ciphers) {
      return ciphers;
   }
}
