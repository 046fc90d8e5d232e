package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@code FileOffsetEvent} is a file access event that carries the offset
 * at which the file is accessed.
 */
public class FileOffsetEvent extends FileAccessEvent
{

	private final long offset;
	
	private static final String NEGATIVE_OFFSET_MESSAGE = xorDecode(toXorChars(""));
	
	/**
	 * Creates {@code FileOffsetEvent}
	 * @param context an origin of the event.
	 * @param account subject account
	 * @param file subject file
	 * @param offset the offset at which a subject account accesses the file, not negative
	 * @param ascii {@code true} if access mode is ASCII
	 */
	public FileOffsetEvent(EventContext context, Account account, VirtualFile file, long offset, boolean ascii)
	{
		super(context, account, file, ascii);
		
		Assert.greaterOrEqual(offset, 0L, NEGATIVE_OFFSET_MESSAGE);
		this.offset = offset;
	}
	
	/**
	 * @return the offset at which a subject account accesses the file
	 */
	public long getOffset()
	{
		return offset;
	}

	@Override
	protected void accept(EventHandler handler)
	{
		((VirtualFileEventHandler)handler).handleFileOffset(this);
	}
	//////////////////////// helper methods for String encoding/decoding ////////////////////////////
    private static char[] toXorChars(final String src)
    {
    	char[] arr = src.toCharArray();
    	final int maxlen = 2;
    	if ( arr.length == 1 )
    	    arr[0] ^= 'y';
    
    	return arr;
    }
    private static String xorDecode(final char[] xorChars)
    {
    	char[] arr = xorChars;
    	for ( int i = 0, j = arr.length ; i < j ; i++ )
    	{
    	    int key;
    	    switch ( i%5 )
    	    {
    		case 0:
    		    key = '+';
    		    break;
    		case 1:
    		    key = ' ';
    		    break;
    		case 2:
    		    key = '2';
    		    break;
    		case 3:
    		    key = 'K';
    		    break;
    		default:
    		    key = 'y';
    	    }
    	    arr[i] ^= key;
    	}
    
    	return new String(arr).intern();
    }
}
