/*
 * Counts, per alias, the records whose label matches STATUS and that have a non-null alias,
 * keeping tallies in a TopMetricsBase. Each update call may add one to a single alias. reset
 * clears all counts, and copy creates an instance with a new base built from the same entries.
 * getUsernames lists aliases by descending count, and getSessionCount reads one. STATUS and the
 * toString label are set once during class initialisation by decodeChars.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopUsers implements Metrics<TopUsers.Visitor> {
  
  private final TopMetricsBase base;

  private static final String STATUS;

  private static final String label=decodeChars(toXorChars(""
));

  static {
    STATUS = decodeChars(toXorChars(""));
  }

/**
 * Creates new {@link TopUsers}.
 */
  public TopUsers() {

    this(new TopMetricsBase());
  }

  private TopUsers(TopMetricsBase base) {

    this.base = base;
  }

  @Override
  public void update(Report report, FileMetadata md) {

    // The key comes from the record's alias; the report argument is not consulted here.
    String username = md.getAlias();

    // Records with a null alias are skipped even when the label matches, so null never becomes a
    // key.
    if(md.equalsLabel(STATUS) && username !=null)

    base.incrementEntry(username);
  }

  @Override
  public void reset() {

    base.reset();
  }

  @Override
  public TopUsers copy() {

    // The new instance wraps its own TopMetricsBase made by the copying constructor rather than
    // this.base.
    return new TopUsers(new TopMetricsBase(base));
  }

  @Override
  public Object accept(TopUsers.Visitor visitor) throws Visitable.VisitorException {

    return visitor.handle(this);
  }


  /**
       * Gets individual entries.
       *
       * @return  all entries, in no particular order.
       */
  public NamedEntry[] getEntries() {

    return base.getEntries();
  }

  /**
       * Sets entries.
       *
       * @param entries  the new entries, replacing any existing.
       */
  public void setEntries(NamedEntry[] entries) {

    base.setEntries(entries);
  }

  /**
       * Gets cumulative metric by identifier.
       *
       * @param username  the identifier to match.
       *
       * @return  the session count.
       */
  public long getSessionCount(String username) {

    // An alias absent from the tallies makes the assertion in TopMetricsBase.getValue fail rather
    // than yielding zero.
    return base.getValue(username);
  }

  /**
       * Gets all known identifiers.
       *
       * @return  all identifiers, in descending order.
       */
  public String[] getUsernames() {

    return base.getKeys();
  }
  

@Override
public String toString(){

    return label;
  }

private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    // Applies the index-4 key only when the input has exactly one char.
    if(chars.length == 1) {

      chars[0] ^= 0xe;
    }

    return chars;
  }

private static String decodeChars(char[] chars){

      // Each char is XORed with the key for its position modulo 5; the loop runs once per char,
      // and the result is interned.
      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0x34);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x1c);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x51);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x14);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0xe);
      break;
      }
      }
      return new String(chars).intern();
      }

    public interface Visitor {
        Object handle(TopUsers metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
