/*
 * Carries a sort column index and a direction as a value object, with equality and hashing over
 * both fields.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token
{
  private int column;
  
  private boolean ascending;
  
  private static final String[] strings = new String[] {
     decode(toChars("")), decode(toChars("")), decode(toChars(""))
  };
  
  public SortOrderToken(int column, boolean ascending)
  {
    // Rejects negative column indexes, so 0 is the lowest valid column.
    Assert.greaterOrEqual(column, 0L, strings[0]);
    this.column = column;
    this.ascending = ascending;
  }
  
  public boolean isAscending()
  {
    return ascending;
  }
  
  public int getColumn()
  {
    return column;
  }
  
  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    
    SortOrderToken that = (SortOrderToken)object;
    
    if (column != that.column) {
      return false;
    }
    
    return ascending == that.ascending;
  }
  
  public int hashCode()
  {
    int result = column;
    // Adds 1 for ascending, so column 3 hashes to 88 ascending and 87 descending.
    result = 29 * result + (ascending ? 1 : 0);
    return result;
  }
  
  public String toString()
  {
    return strings[1] + getClass() + strings[2] + isAscending();
  }
  

  /**
   * Only a one-character input gets this extra XOR before decode runs.
   */
  private static char[] toChars( String str )
  {
    char[] s = str.toCharArray();
    if( s.length == 1 )
      s[ 0 ] ^= 0x6b;
    return s;
  }
  
  /**
   * Works in place, XORing character i with key character i mod 5, then interns the result.
   */
  private static String decode( char[] s )
  {
    for( int i = 0, n = s.length;  i < n;  i++ )
      s[ i ] ^= "\ntk)k".charAt( i % 5 ); 
    return new String( s ).intern();
  }
}
