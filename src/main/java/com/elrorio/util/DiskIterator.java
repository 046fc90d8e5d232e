package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/***************************************************
* Iterates over files in a directory.             *
*                                                 *
***************************************************/
public class DiskIterator implements Enumeration
{
	static boolean DEBUG=false;
	public static int MAX_RECURSE=100;
	public static int MAX_FILES_IN_DIR=1000;
	
	// original directory as String
	String dir=null;
	// current directory
	String currdir=null;
	// current hierarchical position with directory tree
	int hier=0;
	// position within the directory listing at each hierarchy level
	int[] pos=new int[MAX_RECURSE];
	// recurse into subdirectories
	boolean recurse;
	// match on full paths instead of file names
	boolean matchdirs;
	// include directories in list
	boolean dirs;
	// file naming filter
	String filter;
	// check for more elements
	boolean hasMore=false;
	// next element in enumeration
	File nextFile=null;
	// whether the current element has already been handed out
	boolean consumed=true;
	// list of files under a directory
	String[] list=null;


    private static final String[] strings = new String[] {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
    };


	/**
	 *	Creates a DiskIterator.  
	 */
	public DiskIterator(String dir,String filter,boolean recurse,boolean dirs,boolean matchdirs) 
	{
		// Get canonical path if possible
		File f=new File(dir);
		try
		{
			this.dir=f.getCanonicalPath();
		}
	    catch (Exception e)
	    {
	    	System.err.println(strings[5]);
	    	this.dir=f.getAbsolutePath();
	    }
	 	this.currdir=new String(this.dir);
	 	for (int i=0;i<MAX_RECURSE;i++)
	 	{
	 		this.pos[i]=0;
	 	}
		this.filter=new String(filter);
		this.recurse=recurse;
		this.dirs=dirs;
		this.matchdirs=matchdirs;
		// Get first set of files
		f = new File(this.dir);
		list=f.list();
		if (DEBUG)
		{
			try
			{
				System.out.print(strings[9]+f.getCanonicalPath());
			}
			catch (Exception e)
			{
				System.err.println(strings[5]);
				System.out.println(strings[10]+f.getAbsolutePath());
			}
			System.out.print(recurse ? strings[13] : ""); 
			System.out.print(dirs ? strings[7] : ""); 
			System.out.print(matchdirs ? strings[8] : ""); 
			System.out.print(strings[12]);
			System.out.print(list.length);
			System.out.println(strings[11]);
			System.out.println(strings[2]+filter);
		}
	}

	public Object nextElement()
	{
		if (this.consumed)
		{
			doNext();
		}
		this.consumed=true;
		return this.nextFile; 
	}

	public boolean hasMoreElements()
	{
		if (this.consumed)
		{
			doNext();
		}
		return this.hasMore; 
	}
	
	private void doNext()
	{ 
		if (DEBUG)
		{
			System.out.println(strings[0]+currdir);
		}
		
		// Loop until there is a file to return or have finished all recursions
		while (hier!=-1 && this.consumed)
		{
			if (DEBUG)
			{
				System.out.println(strings[6]+currdir);
				System.out.println(strings[4]+Integer.toString(hier));
				System.out.println(strings[2]+filter);
				System.out.println(strings[3]+Integer.toString(pos[hier]));
			}
			// end of current directory - ready to recurse
			if (pos[hier]==list.length)
			{
				hier=hier-1;	
				// Finished all recursions
				if (hier<0)
				{
					break;
				}
				
				// Take parent directory name from currdir
				if (currdir.endsWith(File.separator))
				{
					currdir=currdir.substring(0,currdir.length()-File.separator.length());
				}
				currdir=currdir.substring(0,currdir.lastIndexOf(File.separator));
				list= new File(currdir).list();
			}
			else
			{
				// Get current entry
				String curr=list[pos[hier]];
				// Get file representation of current entry
				File f=new File(currdir+File.separator+list[pos[hier]]);
				if (DEBUG)
				{
					System.out.println(strings[1]+currdir+File.separator+list[pos[hier]]);
				}
				// Decide what to do with entry
				if (f.isDirectory())
				{
					// Don't recurse and don't include directory in list
					if (!recurse && !dirs)
					{
						pos[hier]=pos[hier]+1;
					}
					// Recurse but don't include directory in list
					else if (recurse && !dirs)
					{
						try
						{
							currdir=f.getCanonicalPath();
						}
						catch (Exception e)
						{
							System.err.println(strings[5]);
							currdir=f.getAbsolutePath();
						}
						pos[hier]=pos[hier]+1;
						hier=hier+1;
						pos[hier]=0;
						list=new File(currdir).list();
					}
					// Don't recurse but include directory in list
					else if (!recurse && dirs)
					{
						pos[hier]=pos[hier]+1;
						this.nextFile=f;
						this.consumed=false;
						this.hasMore=true;
					}
					// Recurse and include directory in list
					else
					{
						try
						{
							currdir=f.getCanonicalPath();
						}
			            catch (Exception e)
			            {
							currdir=f.getAbsolutePath();
			            }
						pos[hier]=pos[hier]+1;
						this.nextFile=f;
						this.consumed=false;
						this.hasMore=true;
						hier=hier+1;
						pos[hier]=0;
						list=new File(currdir).list();
						// Loop terminates
						return;
					}
					
				}
				// Otherwise entry is a file => consider for inclusion
				else
				{
					// Check if dirs and files should be compared against filter
					boolean isMatch=false;
					if (matchdirs)
					{
						isMatch=match(new String(filter),f.getPath());
					}
					else
					{
						isMatch=match(new String(filter),f.getName());
					}
					if (isMatch)
					{
						pos[hier]=pos[hier]+1;
						this.nextFile=f;
						this.consumed=false;
						this.hasMore=true;
						// Loop terminates
						return;
					}
					else
					{
						pos[hier]=pos[hier]+1;
					}
				}
				
			}
		}
		if (hier==-1)
		{
			this.nextFile=null;
			this.hasMore=false;
			this.consumed=false;
		}
	}
	
	/**
	   * Determine if a UNIX-style wildcard filename matches a provided test string.
	   * Alternative patterns are separated by '|'.
	   */
	public boolean match(String filter, String string) {
	    int j=0;
	    int filterLength, stringLength, stringOffset, filterOffset;

	    filterOffset = 0;
	    while (true) {
	    	stringLength = string.length();
	    	stringOffset = 0;
	    	filterLength = filter.length();
	    	while (true) {
	    		boolean stringEnd = stringOffset >= stringLength;
	    		// end of the current alternative
	    		boolean filterEnd = filterOffset >= filterLength || filter.charAt(filterOffset) == '|';
	    		if (stringEnd && filterEnd) {
	    			return true;
	    		}
	    		if (stringEnd || filterEnd) {
	    			break;
	    		}
				if (filter.charAt(filterOffset) == '?') {
					filterOffset++;
					stringOffset++;
	    		}
	    		else if (filter.charAt(filterOffset) == '*') {
					filterOffset++;

					for (j = stringLength; j >= stringOffset; j--) {
						if (match(filter.substring(filterOffset), string.substring(j)))	{
							return true;
						}
	   				}
	    			break;
				}
	    		else  {
					if (filter.charAt(filterOffset) != string.charAt(stringOffset)) {
						break;
					}
					filterOffset++;
					stringOffset++;
	    		}
	    	}
		    if ((filterOffset = filter.indexOf('|', filterOffset)) != -1) {
				filterOffset++;
	    	}
		    else {
				return false;
			}

		}
	}

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1) xored[0] ^= 110;
        return xored;
    }

    private static String xorToString(char[] src) {
        for (int i = 0, s = src.length; i < s; i++) {
            int v = src[i];
            switch (i % 5) {
                case 0: v ^= 49; break;
                case 1: v ^= 21; break;
                case 2: v ^= 74; break;
                case 3: v ^= 112; break;
                default: v ^= 110; break;
            }
            src[i] = (char) v;
        }
        return new String(src).intern();
    }
}
