package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@code FileOffsetEvent} is a file access event that carries the offset
 * at which the file is accessed.
 */
public class FileOffsetEvent extends FileAccessEvent
{

	private final long offset;

	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	
	private static final String NEGATIVE_OFFSET_MESSAGE = xorDecode(toXorChars(""));
	
	/**
	 * Creates {@code FileOffsetEvent}
	 * @param context an origin of the event.
	 * @param account subject account
	 * @param file subject file
	 * @param offset the offset at which a subject account accesses the file, not negative
	 * @param success {@code true} if the access succeeded
	 */
	public FileOffsetEvent(EventContext context, Account account, VirtualFile file, long offset, boolean success)
	{
		super(context, account, file, success);
		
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

	/**
	 * Keeps a property of the access for the handlers (e.g. the fields of the upload form).
	 */
	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}

	/**
	 * @return the properties set, by name
	 */
	public Map<String, String> getProperties()
	{
		return Collections.unmodifiableMap(properties);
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
