/*
 * Holds three public string tokens, each built at class load by passing a literal through the two
 * private helpers below. The protected constructor allows subclassing, and the class has no
 * instance state.
 */
package com.elrorio.inet.vfs;

/**
 * Contains various constants.
 */
public class VfsConstants {
/**
 * The helpers read no static fields, so calling them from these initializers during class loading
 * is fine.
 */
public static final String PRIMARY_TOKEN = xorDecode(toXorChars(""));
	
public static final String SECONDARY_TOKEN = xorDecode(toXorChars(""));

public static final String TERTIARY_TOKEN = xorDecode(toXorChars(""));


    protected VfsConstants() {}

    //////////////////////// helper methods for String encoding/decoding ////////////////////////////
    private static char[] toXorChars(final String src)
    {
    	// Only a one-character input is XORed here, on the fresh array from toCharArray.
    	char[] arr = src.toCharArray();
    	final int maxlen = 2;
    	if ( arr.length == 1 )
    	    arr[0] ^= 'a';
    
    	return arr;
    }
    private static String xorDecode(final char[] xorChars)
    {
    	char[] arr = xorChars;
    	// The key cycles through five values by index mod 5, and the output is interned.
    	for ( int i = 0, j = arr.length ; i < j ; i++ )
    	{
    	    int key;
    	    switch ( i%5 )
    	    {
    		case 0:
    		    key = '/';
    		    break;
    		case 1:
    		    key = '/';
    		    break;
    		case 2:
    		    key = 0x06;
    		    break;
    		case 3:
    		    key = '$';
    		    break;
    		default:
    		    key = 'a';
    	    }
    	    arr[i] ^= key;
    	}
    
    	return new String(arr).intern();
    }
}
