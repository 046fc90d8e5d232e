/*
 * Counts, per comment string, the metadata records whose label matches STATUS and that carry a
 * comment, keeping the tallies in a TopMetricsBase. A report feeds records one at a time into
 * update. reset empties the tallies and copy snapshots them into a new base. getFilenames and
 * getFileCount read them back, with names ordered by count, largest first. STATUS and the toString
 * label are both built once during class initialisation through decodeChars.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopExternalUploads implements Metrics<TopExternalUploads.Visitor> {
  
  private final TopMetricsBase base;

  /**
   * Set in the static block, after label's initialiser has run; both are ready before any instance
   * is created.
   */
  private static final String STATUS;

  private static final String label=decodeChars(toXorChars(""
));

  static {
    STATUS = decodeChars(toXorChars(""));
  }

/**
 * Creates new {@link TopExternalUploads}.
 */
  public TopExternalUploads() {

    this(new TopMetricsBase());
  }

  private TopExternalUploads(TopMetricsBase base) {

    this.base = base;
  }

  @Override
  public void update(Report report, FileMetadata md) {

    // Both checks must pass, so a record with a matching label but no comment is skipped and
    // creates no entry.
    if(md.equalsLabel(STATUS) && md.hasComment())

    base.incrementEntry(md.getComment());
  }

  @Override
  public void reset() {

    base.reset();
  }

  @Override
  public TopExternalUploads copy() {

    // The copy wraps a new TopMetricsBase built by the copying constructor rather than sharing
    // this.base, so resetting this instance does not reset the copy's base object.
    return new TopExternalUploads(new TopMetricsBase(base));
  }

  @Override
  public Object accept(TopExternalUploads.Visitor visitor) throws Visitable.VisitorException {

    // Hands this instance to the visitor and returns whatever handle returns; a VisitorException
    // from handle propagates unchanged.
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
       * @param filename  the identifier to match.
       *
       * @return  the upload count.
       */
  public long getFileCount(String filename) {

    // Goes through TopMetricsBase.getValue, so a filename that was never counted makes its
    // assertion fail instead of reading as zero.
    return base.getValue(filename);
  }

  /**
       * Gets all known identifiers.
       *
       * @return  all identifiers, in descending order.
       */
  public String[] getFilenames() {

    return base.getKeys();
  }
  

@Override
public String toString(){

    return label;
  }

/**
 * Only an input of exactly one char is changed, XORed with the same key decodeChars uses for index
 * 4; empty or longer input comes back as its plain char array.
 */
private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    if(chars.length == 1) {

      chars[0] ^= 0x1b;
    }

    return chars;
  }

/**
 * XORs each char in place with one of five keys picked by index modulo 5, so index 7 uses the
 * index-2 key. It then returns the interned String, so equal results share one instance.
 */
private static String decodeChars(char[] chars){

      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0x2);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x60);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x33);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x13);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0x1b);
      break;
      }
      }
      return new String(chars).intern();
      }

    public interface Visitor {
        Object handle(TopExternalUploads metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
