/*
 * Hands out and takes back port numbers from an inclusive range inside 1..65535. A BitSet tracks
 * allocated ports, and its bit i stands for port lowerBound + i. allocatePort takes the lowest
 * free port and releasePort clears that port's bit. When the bounds change, adjustPorts rebuilds
 * the BitSet and moves recorded allocations to the new base. Bound changes, allocation and release
 * are synchronized on the instance.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.beans.DefaultPersistenceDelegate;
import java.util.BitSet;

public class PortRange
{
  public static final int MAX_VALUE = 65535;
  public static final int MIN_VALUE = 1;

  private int lowerBound;
  private int upperBound;
  private BitSet ports;

  /**
   * Each bound must lie in 1..65535 with upper >= lower, so a one-port range (lower == upper) is
   * allowed. The BitSet argument is only an initial capacity hint.
   */
  public PortRange(int lowerBound, int upperBound)
  {
    boolean verbose = NetworkInterfaceInfo.verboseEnabled;
    Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, s[5]);
    Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, s[5]);
    Assert.greaterOrEqual(upperBound, lowerBound, s[5]);
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    ports = new BitSet(upperBound - lowerBound);
    if (verbose)
    {
      int count = AbstractEvent.counter;
      count++;
      AbstractEvent.counter = count;
    }
  }

  public PortRange()
  {
    this(MIN_VALUE, MAX_VALUE);
  }

  public synchronized int getLowerBound()
  {
    return lowerBound;
  }

  /**
   * The new lower bound is checked against the current upper bound.
   */
  public synchronized void setLowerBound(int lowerBound)
  {
    Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, s[1]);
    Assert.greaterOrEqual(upperBound, lowerBound, s[1]);
    // adjustPorts must run before the field is assigned, because it reads this.lowerBound as the
    // old base when it moves existing bits.
    adjustPorts(lowerBound, upperBound);
    this.lowerBound = lowerBound;
  }

  public synchronized int getUpperBound()
  {
    return upperBound;
  }

  public synchronized void setUpperBound(int upperBound)
  {
    Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, s[1]);
    Assert.greaterOrEqual(upperBound, lowerBound, s[1]);
    // The old lowerBound field is passed along with the new upper bound, so the base stays the
    // same and only ports above the new top are dropped.
    adjustPorts(lowerBound, upperBound);
    this.upperBound = upperBound;
  }

  public synchronized void setBounds(int lowerBound, int upperBound)
  {
    boolean verbose = NetworkInterfaceInfo.verboseEnabled;
    Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, s[5]);
    Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, s[5]);
    Assert.greaterOrEqual(upperBound, lowerBound, s[5]);
    adjustPorts(lowerBound, upperBound);
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    if(AbstractEvent.counter != 0) NetworkInterfaceInfo.verboseEnabled = !verbose;
  }

  public synchronized int allocatePort() throws PortRange.AllocationException
  {
    // nextClearBit gives the lowest clear index. When slots 0..upper-lower are all set, it returns
    // upper-lower+1, one past the range. Example: for 5000..5002 with bits 0, 1 and 2 set it
    // returns 3 = 5002-5000+1, so the range is full.
    int port = ports.nextClearBit(0);
    if (port == upperBound - lowerBound + 1)
      throw new PortRange.AllocationException(s[0]);
    ports.set(port, true);
    // Example: with lowerBound 5000, bit 1 becomes port 5001.
    return lowerBound + port;
  }

  public synchronized void releasePort(int port)
  {
    // Turns the port back into a bit index with no range check. A port below lowerBound gives a
    // negative index, which BitSet.set rejects with IndexOutOfBoundsException. Releasing a port
    // that is already free just clears a bit that is already clear.
    port -= lowerBound;
    ports.set(port, false);
  }

  public String toString()
  {
    return s[3] + lowerBound
           + s[2] + upperBound
           + s[4] + ports
           + '}';
  }

  private void adjustPorts(int lowerBound, int upperBound)
  {
    boolean verbose = NetworkInterfaceInfo.verboseEnabled;
    BitSet newPorts = new BitSet(upperBound - lowerBound);
    // BitSet.size() is the capacity in bits (a multiple of 64), not the range length, so the scan
    // can go past the last port of the range.
    for(int i = 0, n = ports.size(); i < n; i++)
    {
      // Keeps a set bit only if its old port, this.lowerBound + i, lies within the new bounds, and
      // re-indexes it from the new base. Example: old lower 1000, bit 5 (port 1005), new lower
      // 1002 gives bit 3.
      if (ports.get(i) && (lowerBound <= (this.lowerBound + i) && (this.lowerBound + i) <= upperBound)) newPorts.set((this.lowerBound + i) - lowerBound, true);
      if(verbose) break;
    }
    this.ports = newPorts;
  }

  private static final String[] s = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
      c[0] ^= 0x6C;
    return c;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char c = s[i];
      switch(i % 5) {
        case 0: c ^= 0x7B; break;
        case 1: c ^= 0x38; break;
        case 2: c ^= 0x71; break;
        case 3: c ^= 0x47; break;
        default: c ^= 0x6C;
      }
      s[i] = c;
    }
    return new String(s).intern();
  }

  /**
   * Thrown when every port of the range is allocated.
   */
  public static class AllocationException extends Exception
  {
    public AllocationException(String message)
    {
      super(message);
    }
  }

  /**
   * {@link java.beans.PersistenceDelegate Delegate} that writes a range as a call of its
   * constructor with its bounds.
   */
  public static class Delegate extends DefaultPersistenceDelegate
  {
    /**
     * The names must match the getLowerBound and getUpperBound properties. The encoder reads them
     * and passes their values, in this order, to the two-int constructor.
     */
    public Delegate()
    {
      super(new String[] {"lowerBound", "upperBound"});
    }
  }
}
