/*
 * Implements path handling over "/"-separated strings and reads backslashes as separators on
 * input. resolve does the work: it treats an argument starting with "/" as absolute and otherwise
 * appends it to the canonicalized base. It then splits the result into segments, drops
 * current-directory names, lets parent-directory names remove the previous segment, and rejoins
 * with a leading "/". canonicalize, getParentPath, isValidPath and isWithin all go through
 * resolve, and an invalid segment surfaces as InvalidPathException. The class keeps no instance
 * state.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.List;

public class DefaultPathOperations
	implements PathOperations
{
    private static final String EMPTY = "";

    private static final String CURRENT_DIR = ".";

    /**
     * Built at class load by the two private helpers at the end of the class.
     */
    private static final String PARENT_DIR = xorDecode(toXorChars(""));

    private static final String SEPARATOR = "/";

    private static final String BACKSLASH = "\\";

    public String getEmptyPath()
    {
	return EMPTY;
    }

    public boolean isRootPath(String path)
    {
	// Both "" and "/" count as root, and resolve relies on this to map any pair of root arguments
	// straight to "/".
	return (EMPTY.equals(path) || SEPARATOR.equals(path));
    }

    public String getCurrentDirName()
    {
	return CURRENT_DIR;
    }

    public boolean isCurrentDir(String name)
    {
	return CURRENT_DIR.equals(name);
    }

    public String getParentDirName()
    {
	return PARENT_DIR;
    }

    public boolean isParentDir(String name)
    {
	return PARENT_DIR.equals(name);
    }

    public String getSeparator()
    {
	return SEPARATOR;
    }

    public boolean isValidName(String name)
    {
	// Backslashes are converted before the separator search, so a name containing either separator
	// is rejected.
	return StringTools.isValidString(name) && toUnixSeparators(name).
		indexOf(SEPARATOR) < 0;
    }
    
    /**
     * Validity is tested by attempting canonicalization and mapping InvalidPathException to false.
     */
    public boolean isValidPath(String aPath) {
        try {
            canonicalize(aPath);
            
            return true;
        }
        catch (InvalidPathException ex) {
            return false;
        }
    }
    
    public String resolve(String basePath, String di) throws InvalidPathException
    {
	String basePathU = toUnixSeparators(basePath);
	String diU = toUnixSeparators(di);
	// Example: base "/a" with di "b\\.\\c" becomes "/a/b/./c", then segments [a, b, c], then
	// "/a/b/c". If di starts with "/", the base is ignored. A root pair returns "/", while other
	// inputs that collapse to no segments come back as "" from joinSegments.
	return isRootPath(basePathU) && isRootPath(diU) ? SEPARATOR : joinSegments(splitSegments(
		isAbsolute(diU) ? diU : joinPaths(canonicalize(basePathU), diU)));
    }

    public String canonicalize(String path) throws InvalidPathException
    {
	return resolve(EMPTY, path);
    }

    public String getBaseName(String path) throws InvalidPathException
    {
	List segments = splitSegments(toUnixSeparators(path));
	return (segments.size() == 0) ? EMPTY : (String) segments.
		get(segments.size() - 1);
    }

    public String getParentPath(String path) throws InvalidPathException
    {
	// The parent is found by resolving the parent-directory name against the path, so
	// splitSegments handles climbing and the root case.
	return resolve(path, PARENT_DIR);
    }

    public boolean isWithin(String parentPath, String path) throws InvalidPathException
    {
	// Joining the canonical parent with "" adds a trailing "/", so "/ab" is not within "/a" and
	// neither is "/a" itself.
	return canonicalize(path).startsWith(joinPaths(canonicalize(
		parentPath), EMPTY));
    }

    private boolean isAbsolute(String path)
    {
	return path.startsWith(SEPARATOR);
    }

    private String toUnixSeparators(String path)
    {
	return  path.replace(BACKSLASH, SEPARATOR);
    }

    private List<String> splitSegments(String path) throws InvalidPathException
    {
	String[] segmentArray = StringTools.split(path, SEPARATOR, false);
	List segments = CollectionTools.newLinkedList();
	for (String segment : segmentArray)
	{
	    if (isValidName(segment))
	    {
		if (isParentDir(segment))
		{
		    // A parent-directory segment with nothing before it is dropped, so a path can never
		    // climb above root.
		    if (segments.size() > 0)
			segments.remove(segments.size() - 1);
		}
		else if (isCurrentDir(segment))
		    continue;
		else
		    segments.add(segment);
	    }
	    else
		throw new InvalidPathException(path);
	}
	return segments;
    }

    private String joinPaths(String path, String di)
    {
	// A separator is added only when the path lacks a trailing one, so "/" joined with "x" gives
	// "/x", not "//x".
	return path.endsWith(SEPARATOR) ? path + di : path + SEPARATOR + di;
    }

    private String joinSegments(List<String> segments)
    {
	// Every segment gets a leading "/", so an empty segment list yields "".
	StringBuilder sb = new StringBuilder(EMPTY);
	for (String segment : segments)
	    sb.append(SEPARATOR).append(segment);
	return sb.toString();
    }

    //////////////////////// helper methods for String encoding/decoding ////////////////////////////
    private static char[] toXorChars(final String src)
    {
	// Works on the fresh array from toCharArray. Only a one-character input is XORed here, with a
	// fixed key.
	char[] arr = src.toCharArray();
	final int maxlen = 2;
	if (arr.length == 1)
	    arr[ 0 ] ^= 'I';

	return arr;
    }

    private static String xorDecode(final char[] xorChars)
    {
	char[] arr = xorChars;
	// XORs each character with one of five keys chosen by its index mod 5 and returns the interned
	// String.
	for (int i = 0, j = arr.length; i < j; i++)
	{
	    int key;
	    switch (i % 5)
	    {
		case 0:
		    key = '=';
		    break;
		case 1:
		    key = '`';
		    break;
		case 2:
		    key = 0x0046;
		    break;
		case 3:
		    key = 'Z';
		    break;
		default:
		    key = 'I';
	    }
	    arr[ i ] ^= key;
	}

	return new String(arr).intern();
    }
}
