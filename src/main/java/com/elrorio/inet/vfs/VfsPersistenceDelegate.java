/*
 * A java.beans persistence delegate that tells the encoder to rebuild an object by calling a
 * constructor whose arguments are the values of two named properties. The names come from the
 * table below, built at class load by the private helpers.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class VfsPersistenceDelegate extends DefaultPersistenceDelegate {

    /** Property names passed to the constructor. */
private static final String[] propertyNames = {
	xorDecode(toXorChars("")),
	xorDecode(toXorChars(""))
		};

    public VfsPersistenceDelegate() {
	// A fresh array is passed, and the order of the names must match the order of the
	// constructor's parameters.
	super(new String[] { propertyNames[0], propertyNames[1] });
    }
    //////////////////////// helper methods for String encoding/decoding ////////////////////////////
    private static char[] toXorChars(final String src)
    {
    	// Only a one-character input is XORed here, with a fixed key.
    	char[] arr = src.toCharArray();
    	final int maxlen = 2;
    	if ( arr.length == 1 )
    	    arr[0] ^= ']';
    
    	return arr;
    }
    private static String xorDecode(final char[] xorChars)
    {
    	char[] arr = xorChars;
    	// Each character is XORed with one of five keys by index mod 5, and the resulting String
    	// is interned.
    	for ( int i = 0, j = arr.length ; i < j ; i++ )
    	{
    	    int key;
    	    switch ( i%5 )
    	    {
    		case 0:
    		    key = '.';
    		    break;
    		case 1:
    		    key = '>';
    		    break;
    		case 2:
    		    key = 0x09;
    		    break;
    		case 3:
    		    key = 'T';
    		    break;
    		default:
    		    key = ']';
    	    }
    	    arr[i] ^= key;
    	}
    
    	return new String(arr).intern();
    }
}
