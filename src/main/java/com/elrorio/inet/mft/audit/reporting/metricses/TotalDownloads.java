/*
 * Counts the records whose label matches STATUS, one per matching record, in a single long field.
 * update adds one for each match, and reset sets the count back to zero. copy creates a new
 * instance holding the same count, and getValue and setValue read or overwrite it. STATUS and the
 * toString label are built once at class load by decodeChars.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalDownloads implements Metrics<TotalDownloads.Visitor>{
  
/**
 * Begins at 0 for the public constructor; only update, reset and setValue change it.
 */
private long value;

  private static final String STATUS;

  private static final String label=decodeChars(toXorChars(""
));

  static {
    STATUS = decodeChars(toXorChars(""));
  }

/**
 * Creates new {@link TotalDownloads}.
 */
  public TotalDownloads() {}

  private TotalDownloads(long value) {

    this.value = value;
  }

  @Override
  public void update(Report report, FileMetadata md) {

    // Unlike the byte totals, no other field of the record is checked. For example, three records
    // of which two match leave the count at 2.
    if(!md.equalsLabel(STATUS))

      return ;
    value++;
  }

  @Override
  public void reset() {

    value = 0L;
  }

  @Override
  public TotalDownloads copy() {

    // Only the count is passed, so the copy and the original change independently afterwards.
    return new TotalDownloads(value);
  }

  @Override
  public Object accept(TotalDownloads.Visitor visitor) throws Visitable.VisitorException {

    return visitor.handle(this);
  }
  

/**
       * Gets cummulative metric for all sessions.
       *
       * @return  the value, counts.
       */
  public long getValue() {

    return value;
  }

  /**
       * Sets cumulative metric for all sessions.
       *
       * @param value  the value, counts.
       */
  public void setValue(long value) {

    // Overwrites the count; later matching records add one each on top of it.
    this.value = value;
  }

@Override
public String toString(){

    return label;
  }

private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    // XORs a one-char input with the index-4 key; all other lengths are unchanged.
    if(chars.length == 1) {

      chars[0] ^= 0x2e;
    }

    return chars;
  }

private static String decodeChars(char[] chars){

      // XORs every char with the key for its index modulo 5, then interns the resulting String.
      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0xe);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x63);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x9);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x12);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0x2e);
      break;
      }
      }
      return new String(chars).intern();
      }

    public interface Visitor {
        Object handle(TotalDownloads metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
