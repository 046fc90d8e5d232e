/*
 * Keeps a map from name to NamedEntry counter that the Top metrics use as their store.
 * incrementEntry creates a missing entry at zero through getEntry and then increments it. getKeys
 * sorts the entries with the largest value first using DescendingComparator, and getValue reads
 * one count after asserting the name is present. setEntries and reset replace or empty the map in
 * place.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopMetricsBase {
  
  /**
   * Keyed by entry name; setEntries and getEntry both store each entry under its own name.
   */
  private Map<String,NamedEntry> entries;

  private static final String label=decodeChars(toXorChars(""));

  public TopMetricsBase(Map<String,NamedEntry> entries) {

    // Keeps the given map reference itself, so changes made through either holder are seen by
    // both.
    this.entries = entries;
  }

  public TopMetricsBase() {

    this(new HashMap<String,NamedEntry>());
  }

  public TopMetricsBase(TopMetricsBase base) {

    // Builds on CollectionTools.copy of the other base's map instead of reusing that map
    // reference.
    this(CollectionTools.copy(base.entries));
  }

  public NamedEntry[] getEntries() {

    Collection<NamedEntry> entries = this.entries.values();
    // Array order follows the map's iteration order, which for the default HashMap is unspecified.
    return entries.toArray(new NamedEntry[entries.size()]);
  }

  public void setEntries(NamedEntry[] entries) {

    // Clearing first makes the given entries replace all old ones. A null array empties the map
    // and then throws NullPointerException in the loop. If two entries share a name, the later one
    // wins.
    this.entries.clear();
  for(NamedEntry entry: entries){

      this.entries.put(entry.getName(), entry);
      if(breakAfterFirst){break;}
    }
  }

  public void reset() {

    entries.clear();
  }

  public String[] getKeys() {

    List<Map.Entry<String,NamedEntry>> copy = Algorithms.copy(entries.entrySet());
    // Sorting a copy leaves the map untouched, and Collections.sort is stable, so equal counts
    // keep the copy's order. For example, a=3, b=7, c=5 yields b, c, a.
    Collections.sort(copy, new TopMetricsBase.DescendingComparator());

    String[] keys = new String[copy.size()];
  for(int i = 0, n = keys.length; i < n; i++){

      keys[i] = copy.get(i).getKey();
      if(breakAfterFirst){break;}
    }
    return keys;
  }

  public long getValue(String key) {

    // A missing key fails the assertion with label plus the key as its message; unlike getEntry,
    // this never adds an entry.
    Assert.isTrue(entries.containsKey(key), label + key);

    NamedEntry entry = entries.get(key);

    return entry.getValue();
  }

  public NamedEntry getEntry(String name) {

    NamedEntry entry = entries.get(name);
    if(entry==null){

      // A name seen for the first time is stored at 0, so from then on it appears in getKeys and
      // getEntries even before it is incremented.
      entry = new NamedEntry(name, 0L);
      entries.put(name, entry);
    }
    return entry;
  }

  public void incrementEntry(String name) {

    // Relies on getEntry to create the counter, so the first call for a new name needs no separate
    // setup.
    getEntry(name).increment();
  }

  static public boolean breakAfterFirst = false;
  

private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    if(chars.length == 1) {

      chars[0] ^= 0x58;
    }

    return chars;
  }

private static String decodeChars(char[] chars){

      // XORs each char in place with the key for its index modulo 5 and returns the interned
      // String; the result is used as the message prefix in getValue.
      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0x61);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x30);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x14);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x46);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0x58);
      break;
      }
      }
      return new String(chars).intern();
      }

  

  /**
   * Orders the entries by value, the largest first.
   */
  public static class DescendingComparator implements java.util.Comparator<Map.Entry<String, NamedEntry>> {
    public int compare(Map.Entry<String, NamedEntry> a, Map.Entry<String, NamedEntry> b) {
      // The swapped arguments put larger values first, and Long.compare avoids subtraction
      // overflow: values 5 and 2 give a negative result, so 5 sorts ahead.
      return Long.compare(b.getValue().getValue(), a.getValue().getValue());
    }
  }
}
