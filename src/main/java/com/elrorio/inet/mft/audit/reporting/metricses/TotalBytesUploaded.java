/*
 * Sums md.getStart() over records whose label matches STATUS and that have a start value, in a
 * single long field. Calling update adds to the total, and reset zeroes it. copy captures the
 * current total in a new instance, and getValue and setValue read or replace it. STATUS and the
 * toString label are computed once during class initialisation by decodeChars.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalBytesUploaded implements Metrics<TotalBytesUploaded.Visitor> {
  
/**
 * Zero for a new instance from the public constructor; changed only by update, reset and setValue.
 */
private long value;

  private static final String STATUS;

  private static final String label=decodeChars(toXorChars(""
));

  static {
    STATUS = decodeChars(toXorChars(""));
  }

/**
 * Creates new {@link TotalBytesUploaded}.
 */
  public TotalBytesUploaded() {}

  private TotalBytesUploaded(long value) {

    this.value = value;
  }

  @Override
  public void update(Report report, FileMetadata md) {

    // Adds only when the label matches and a start value exists. For example, starts of 40 and 60
    // on matching records give 100. The sum wraps to negative past Long.MAX_VALUE because long
    // addition is unchecked.
    if(md.equalsLabel(STATUS) && md.hasStart())

    value +=md.getStart();
  }

  @Override
  public void reset() {

    value = 0L;
  }

  @Override
  public TotalBytesUploaded copy() {

    // Passes just the current total, so the copy and this instance change independently
    // afterwards.
    return new TotalBytesUploaded(value);
  }

  @Override
  public Object accept(TotalBytesUploaded.Visitor visitor) throws Visitable.VisitorException {

    return visitor.handle(this);
  }
  

/**
       * Gets cumulative metric for all sessions.
       *
       * @return  the value, bytes.
       */
  public long getValue() {

    return value;
  }

  /**
       * Sets cumulative metric for all sessions.
       *
       * @param value  the value, bytes.
       */
  public void setValue(long value) {

    // Replaces the total outright; subsequent updates keep adding from here.
    this.value = value;
  }

@Override
public String toString(){

    return label;
  }

private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    // Only a single-char input is XORed, with the index-4 key.
    if(chars.length == 1) {

      chars[0] ^= 0x24;
    }

    return chars;
  }

private static String decodeChars(char[] chars){

      // Each char gets the XOR key for its index modulo 5, and the finished String is interned.
      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0x6d);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x41);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x67);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x4a);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0x24);
      break;
      }
      }
      return new String(chars).intern();
      }

    public interface Visitor {
        Object handle(TotalBytesUploaded metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
