/*
 * Counts records per path value, choosing the label a record must match from the report. A report
 * with a valid username uses STATUS_USER, and any other report uses STATUS_GENERAL. Tallies live
 * in a TopMetricsBase that update feeds, reset clears and copy duplicates into a new base.
 * getHosts lists keys by descending count and getSessionCount reads one of them. The two status
 * strings and the toString label are computed once in class initialisation by decodeChars.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

public class TopHosts implements Metrics<TopHosts.Visitor> {
  
  private final TopMetricsBase base;

  private static final String STATUS_GENERAL;

  private static final String STATUS_USER;

  private static final String label=decodeChars(toXorChars(""
));

  static {
    STATUS_GENERAL = decodeChars(toXorChars(""));
    STATUS_USER = decodeChars(toXorChars(""));
  }

/**
 * Creates new {@link TopHosts}.
 */
  public TopHosts() {

    this(new TopMetricsBase());
  }

  private TopHosts(TopMetricsBase base) {

    this.base = base;
  }

  @Override
  public void update(Report report, FileMetadata md) {

    // A record with no path is dropped before any status is chosen, so it is never counted under
    // either label.
    String host = md.getPath();

    if(host==null)

      return ;

  // Chosen on every call, not cached: the same record counts under STATUS_USER for a report with a
  // valid username and under STATUS_GENERAL for one without.
  String status;
    if(StringTools.isValidString(report.getUsername()))

status = STATUS_USER;
    else
      status = STATUS_GENERAL;
    // A record whose label matches only the other status adds nothing for this report.
    if(md.equalsLabel(status))

    base.incrementEntry(host);
  }

  @Override
  public void reset() {

    base.reset();
  }

  @Override
  public TopHosts copy() {

    // The copy gets its own TopMetricsBase object built from this one's entries, not the same base
    // reference.
    return new TopHosts(new TopMetricsBase(base));
  }

  @Override
  public Object accept(TopHosts.Visitor visitor) throws Visitable.VisitorException {

    return visitor.handle(this);
  }


  /**
       * Gets cumulative metric by identifier.
       *
       * @param host  the identifier to match.
       *
       * @return  the session count.
       */
  public long getSessionCount(String host) {

    // An unknown host makes the assertion in TopMetricsBase.getValue fail; keys returned by
    // getHosts are the ones that are safe to pass.
    return base.getValue(host);
  }

  /**
       * Gets all known identifiers.
       *
       * @return  all identifiers, in descending order.
       */
  public String[] getHosts() {

    return base.getKeys();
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
  

@Override
public String toString(){

    return label;
  }

/**
 * XORs the single char of a one-char input with the index-4 key; any other length is returned
 * unchanged.
 */
private static char[] toXorChars(String original){

    char[] chars = original.toCharArray();

    if(chars.length == 1) {

      chars[0] ^= 0x56;
    }

    return chars;
  }

/**
 * XORs each char with the key for its index modulo 5, for example index 5 uses the index-0 key,
 * and interns the resulting String.
 */
private static String decodeChars(char[] chars){

      for(int i = 0,l = chars.length; i < l; i++){

        switch(i % 5) {

case 0:
      chars[i] = (char)(chars[i] ^ 0x60);
      break;
case 1:
      chars[i] = (char)(chars[i] ^ 0x13);
      break;
case 2:
      chars[i] = (char)(chars[i] ^ 0x36);
      break;
case 3:
      chars[i] = (char)(chars[i] ^ 0x76);
      break;
default:
      chars[i] = (char)(chars[i] ^ 0x56);
      break;
      }
      }
      return new String(chars).intern();
      }

    public interface Visitor {
        Object handle(TopHosts metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
