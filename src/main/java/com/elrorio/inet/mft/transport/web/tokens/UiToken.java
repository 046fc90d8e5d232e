/*
 * Tags a request with a user interface type and tests it by comparing the type string against the
 * two shared APPLET and HTML instances.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token
{
  
  public final static UiToken APPLET = new UiToken(decode(toChars("")));

  public final static UiToken HTML = new UiToken(decode(toChars("")));
  
  private String type;
  
  public UiToken(String type)
  {
    this.type = type;
  }
  
  public boolean isHtmlUi()
  {
    // Calls equals on the HTML type, so a token built with a null type yields false here.
    return HTML.type.equals(type);
  }
  
  public boolean isAppletUi()
  {
    return APPLET.type.equals(type);
  }

	private static char[] toChars( String str )
	{
		char[] s = str.toCharArray();
		if( s.length == 1 )
			s[ 0 ] ^= 0x21;
		return s;
	}
	
	private static String decode( char[] s )
	{
		for( int i = 0, n = s.length;  i < n;  i++ )
			s[ i ] ^= "z\rz3!".charAt( i % 5 );
		return new String( s ).intern();
	}
}
