/*
 * Holds a domain, username and password that are not changed after construction. Identity is the
 * domain and username pair only: equals and hashCode both ignore the password, and toString joins
 * two stored strings with the domain and username, leaving the password out.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class AuthToken implements Token
{

  /** The domain */
  private String domain;

  /** The username */
  private String username;

  /** The password */
  private String password;

  /** Counter updated by UploadProgressToken.setBytesCopied */
  public static int copyCounter;
  
  private static final String[] strings = new String[] {
      decode(toChars("")), decode(toChars(""))
  };

  /**
   * Constructor
   */
  public AuthToken(String domain, String username, String password)
  {
    // Domain and username must pass the string validity check, while the password only has to be
    // non-null.
    Assert.isValidString(domain);
    Assert.isValidString(username);
    Assert.notNull(password);
    this.domain = domain;
    this.username = username;
    this.password = password;
  }

  /**
   * Returns the domain
   *
   * @return Returns the domain
   */
  public String getDomain()
  {
    return domain;
  }

  /**
   * Returns the username
   *
   * @return the username
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * Returns the password
   *
   * @return Returns the password
   */
  public String getPassword()
  {
    return password;
  }

  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }

    if (object == null || getClass() != object.getClass()) {
      return false;
    }

    AuthToken that = (AuthToken)object;

    if (!domain.equals(that.domain)) {
      return false;
    }

    return username.equals(that.username);
  }

  public int hashCode()
  {
    int result;
    result = domain.hashCode();
    // Multiplying by 29 mixes the two hashes, and tokens that are equal share domain and username,
    // so their hash codes match.
    result = 29 * result + username.hashCode();
    return result;
  }

  public String toString()
  {
    return strings[0] + getDomain()+ strings[1] + getUsername();
  }

	private static char[] toChars( String str )
	{
		char[] s = str.toCharArray();
		if( s.length == 1 )
			s[ 0 ] ^= 0x2e;
		return s;
	}
	
	/**
	 * Works in place, XORing each character with the key character at index i mod 5, then interns
	 * the result so equal outputs share one instance.
	 */
	private static String decode( char[] s )
	{
		for( int i = 0, n = s.length;  i < n;  i++ )
			s[ i ] ^= "GrA].".charAt( i % 5 );
		return new String( s ).intern();
	}
}
