/*
 * Keeps only those cipher-suite names that appear in an allowed collection. strong() filters
 * against the fixed STRONG list. medium() filters against MEDIUM, which the static block builds
 * from further names together with STRONG. evaluate is the membership test, and apply runs it over
 * an array through Algorithms.copyIf, so one object serves as both predicate and SSLCipherFilter.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;

public class ListCipherFilter extends UnaryPredicate<String> implements SSLCipherFilter {
   private static final Collection<String> STRONG = CollectionTools.list(new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))});
   /**
    * Set in the static block, which runs after STRONG's initializer, so STRONG already exists when
    * MEDIUM is built.
    */
   private static final Collection<String> MEDIUM;
   private final Collection<String> allowedCiphers;

   public static SSLCipherFilter strong() {
      return new ListCipherFilter(STRONG);
   }

   public static SSLCipherFilter medium() {
      return new ListCipherFilter(MEDIUM);
   }

   public ListCipherFilter(Collection<String> allowedCiphers) {
      Assert.notNull(allowedCiphers);
      // The collection is stored without copying, so later changes to it change which names pass.
      this.allowedCiphers = allowedCiphers;
   }

   @Override
   public boolean evaluate(String evaluatedAgainst) {
      return this.allowedCiphers.contains(evaluatedAgainst);
   }

   public String[] apply(String[] ciphers) {
      // A name absent from allowedCiphers is dropped: given two suites where only the second is
      // allowed, the result holds just the second.
      return (String[])Algorithms.toArray(Algorithms.copyIf(ciphers, this), String.class);
   }

   // XOR-masks a single-character constant before decoding
   private static char[] prepare(String s) {
      char[] cs = s.toCharArray();
      if (cs.length == 1) {
         cs[0] ^= 0x19;
      }
      return cs;
   }

   // XOR-decodes an obfuscated string constant with a five-value key
   private static String decode(char[] cs) {
      // The mask repeats every five characters, so index 6 uses the same mask as index 1.
      for(int i = 0; i < cs.length; ++i) {
         int mask;
         switch(i % 5) {
         case 0:
            mask = 82;
            break;
         case 1:
            mask = 17;
            break;
         case 2:
            mask = 99;
            break;
         case 3:
            mask = 3;
            break;
         default:
            mask = 25;
         }

         cs[i] = (char)(cs[i] ^ mask);
      }

      return (new String(cs)).intern();
   }

   static {
      MEDIUM = CollectionTools.collect(CollectionTools.list(new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))}), STRONG);
   }
}
