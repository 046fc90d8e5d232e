/*
 * Accumulates md.getStart() into one long total for records whose label matches STATUS and that
 * have a start value. Calls to update grow the total, and reset clears it to zero. copy hands the
 * current total to a new instance, and getValue and setValue read or replace it. STATUS and the
 * toString label are built once at class load by decodeChars.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalExternalBytesUploads implements Metrics<TotalExternalBytesUploads.Visitor> {
  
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
 * Creates new {@link TotalExternalBytesUploads}.
 */
  public TotalExternalBytesUploads() {}

  private TotalExternalBytesUploads(long value) {

    this.value = value;
  }

  @Override
  public void update(Report report, FileMetadata md) {

    // Adds only when the label matches and a start value is present. For example, matching starts
    // of 5 and 7 give 12. Long addition is unchecked, so the total wraps to negative past
    // Long.MAX_VALUE.
    if(md.equalsLabel(STATUS) && md.hasStart())

    value +=md.getStart();
  }

  @Override
  public void reset() {

    value = 0L;
  }

  @Override
  public TotalExternalBytesUploads copy() {

    // Copies the current total only, so the copy and the original change independently from here
    // on.
    return new TotalExternalBytesUploads(value);
  }

  @Override
  public Object accept(TotalExternalBytesUploads.Visitor visitor) throws Visitable.VisitorException {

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

    // Overwrites the total; subsequent updates add onto it.
    this.value = value;
  }

@Override
public String toString(){

    return label;
  }

private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    // Only an input of exactly one char is XORed, with the index-4 key.
    if(chars.length == 1) {

      chars[0] ^= 0x1c;
    }

    return chars;
  }

private static String decodeChars(char[] chars){

      // XORs each char in place with the key for its index modulo 5, and interns the String it
      // builds.
      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0x6b);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x23);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x35);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x68);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0x1c);
      break;
      }
      }
      return new String(chars).intern();
      }

    public interface Visitor {
        Object handle(TotalExternalBytesUploads metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
