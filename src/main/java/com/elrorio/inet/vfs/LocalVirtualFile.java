/*
 * Maps a virtual path onto a java.io.File on the local disk: the descriptor's real path fixes the
 * backing file, and every query or change goes to that File. createSuccessor and createUniqueFile
 * copy this file's permissions and flags into a new descriptor, so derived files carry the same
 * rights. delete and createDirectory check the permissions before touching the disk and throw
 * SecurityException when refused. Other failures become IOException, with texts taken from a table
 * built once at class load. Equality and hashing use only the virtual path.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.util.FileInputStream;
import com.elrorio.inet.util.FileOutputStream;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Represents a file that is wrapped around an instance of {@link File},
 * so that all the file operations are being performed on a corresponding
 * local file.
 * Keeps a path, represents a local file in a particular virtual location.
 *
 */
public final class LocalVirtualFile extends AbstractVirtualFile<VirtualFileVisitor> {
    /**
     * Appended to prefixes that are too short in createUniqueFile.
     */
    private static final String TEMP_PREFIX;
    private final File file;
	
    /** Internal constant. */
    private static final String messages[];
	
    static {
	// Each method throws a fixed index of this array, so reordering the entries changes which text
	// each error reports.
	messages = new String[ ] {
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars("")),
	    xorDecode(toXorChars(""))
	};
	TEMP_PREFIX = xorDecode(toXorChars(""));
    }


    public LocalVirtualFile(VirtualLocalFileDescriptor aVirtualFileInfo)  {
	super(aVirtualFileInfo);
	// The superclass constructor has already set the canonical virtual path and required non-null
	// permissions.
	this.file = new File(aVirtualFileInfo.getRealPath());
    }
	

	
    ////////////////////////////////////////////////////////////////
    ////                    VirtualFile implementation
    ////////////////////////////////////////////////////////////////

    /**
     * Accepts the visitor that performs some operation on the virtual file.
     *
     * @param aVisitor an operation on the file in the form of
     * {@link Visitable.VisitorBase} object.
     */
    public Object accept(VirtualFileVisitor aVisitor)
    		throws Visitable.VisitorException {
	// Double dispatch: the visitor receives this concrete type through visitLocalFile, and its
	// result is passed back.
	return aVisitor.visitLocalFile(this);
    }


    public VirtualFile createSuccessor(String aRelativePath) {
        String resolvedPath = VfsPaths.resolve(this.path, aRelativePath);
        // When the resolved path equals this one, for example for ".", this same instance is
        // returned instead of a new one.
        VirtualFile result = this;
	
        if (!this.path.equals(resolvedPath))
        {
	    // Calculate part of the local path
	    String localPathResult = resolvedPath.substring(this.path.length());

	    // Virtual separators are swapped for the platform separator before the part is handed to
	    // File.
	    localPathResult = localPathResult.replace(VfsPaths.getSeparator(), File.separator);

	    File succFile =  new File(this.file, localPathResult);
	    String localPathSuccessor = succFile.getAbsolutePath();
            VirtualLocalFileDescriptor succDesc = new VirtualLocalFileDescriptor();
            succDesc.setPath(resolvedPath);
            // The successor gets a new AccessPermissions built from this one, plus the same
            // secured, denied and indexable flags.
            succDesc.setAccessPermissions(new AccessPermissions(this.accessPermissions));
            succDesc.setRealPath(localPathSuccessor);
            succDesc.setSecured(this.secured);
            succDesc.setDenied(this.denied);
            succDesc.setIndexable(this.indexable);
            
            result = new LocalVirtualFile(succDesc);
        }
        
        return result;
    }


    /**
     * Checks if this virtual file is directory
     */
    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    public boolean exists() {
        return this.file.exists();
    }

    public long getLength() {
        return this.file.length();
    }

    public long getModificationTime() {
        return this.file.lastModified();
    }

    public void setModificationTime(long aValue) 
    		throws IOException {
        // File.setLastModified reports failure by returning false rather than throwing, so the
        // result is turned into an IOException.
        if (!this.file.setLastModified(aValue))
            throw new IOException(messages[2]);
    }

    public VirtualFile createUniqueFile( String aPrefix )
    		throws IOException {
        // File.createTempFile rejects prefixes shorter than three characters with
        // IllegalArgumentException, hence the padding.
        if (aPrefix.length() < 3)
        	aPrefix += TEMP_PREFIX;
        // The file is created on disk inside the backing file, so this must be a directory. The ""
        // suffix means no suffix is added, where null would give ".tmp".
        File tmpFile = File.createTempFile(aPrefix, "", this.file);
        
        VirtualLocalFileDescriptor tmpDesc = new VirtualLocalFileDescriptor();
        // The virtual path is built by plain concatenation with the generated name, not by
        // resolve.
        tmpDesc.setPath(this.path + VfsPaths.getSeparator() + tmpFile.getName());
        tmpDesc.setAccessPermissions(new AccessPermissions(this.accessPermissions));
        tmpDesc.setRealPath(tmpFile.getAbsolutePath());
        tmpDesc.setSecured(this.secured);
        tmpDesc.setDenied(this.denied);
        tmpDesc.setIndexable(this.indexable);
        
        return new LocalVirtualFile(tmpDesc);
    }


    public void delete(boolean aRecursive)
    		throws IOException {
        // Deleting a missing file does nothing, and because this check comes first, a missing file
        // never raises SecurityException.
        if (!this.exists()) return;
        
        boolean isDir  = this.isDirectory();

        // && binds tighter than ||, so this reads: a directory whose deletion is refused, or a
        // file whose deletion is refused.
        if (isDir && !this.accessPermissions.isDirectoryDeletionAllowed() || 
            !isDir && !this.accessPermissions.isFileDeletionAllowed()) {
            throw new SecurityException();
	}

        if (!FileTools.delete(this.file, aRecursive)) {
            throw new IOException(messages[3]);
        }
        
    }


    public void createDirectory()
    		throws IOException {

        // An existing directory is a no-op and an existing non-directory is an error. Permission
        // is checked only when something must be created.
        if (this.exists()) {
            if (!this.file.isDirectory()) {
            	String message = messages[0];
            	throw new IOException(message);
	    }
            return;
	}

        if (!this.accessPermissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }

        // mkdirs also creates missing parents, and its false return becomes an IOException.
        if (!this.file.mkdirs()) {
            String message = messages[1];
            throw new IOException(message);
        }
        
    }


    public void rename(VirtualFile aDestination)
    		throws IOException  {
    	
        // Only another LocalVirtualFile has a real path to rename to; since the class is final,
        // comparing classes matches an instanceof test for non-null values.
        if (!LocalVirtualFile.class.equals(aDestination.getClass())) {
            throw new IOException(messages[5]);
	}


        File destFile = new File(((LocalVirtualFile)aDestination).getRealPath());
        
        if (!this.file.exists()) {
            throw new IOException(messages[6]);
        }

        // File.renameTo reports failure with false, and its behaviour depends on the platform, for
        // example across file systems.
        if (!this.file.renameTo(destFile)) {
            throw new IOException(messages[4]);
        }

    }


    public FileInfo[] list()
    		throws IOException {
        return list(new FileInfo.NullFilter());
    }


    public FileInfo[] list(FileInfo.Filter aFilter)
    		throws IOException {
    	
        File[] files = this.file.listFiles();
        
        // File.listFiles returns null when the file is not a directory or an I/O error occurs;
        // that becomes an IOException with no message.
        if (files == null) {
            throw new IOException();
        }
        
        FileInfo fileInfo;
        List fileInfos = CollectionTools.newLinkedList();
        
        for (File file : files) {
            fileInfo = FileInfo.fromFile(file);
            if (aFilter.accepts(fileInfo)) {
                fileInfos.add(fileInfo);
            }
        }
        
        // Entries keep the order listFiles gave, which java.io.File does not guarantee.
        return (FileInfo[])fileInfos.toArray(new FileInfo[fileInfos.size()]);
    }


    public InputStream getInputStream(long aOffset)
	    throws IOException {
        return new FileInputStream(this.file, aOffset);
    }
    
    public OutputStream getOutputStream(long aOffset)
	    throws IOException {
        return new FileOutputStream(this.file, aOffset);
    }

    public FileInfo asFileInfo() {
	boolean isDir = isDirectory();
	
        // The readable and writable flags come from the process's access to the real file, not
        // from the virtual access permissions.
        return new FileInfo(
        		getName(),
        		isDir ? 'd' : '-',
        		isDir ? 3 : 1,
        		getLength(), 
        		"",
                "",
                getModificationTime(),
                this.file.canRead(),
                this.file.canWrite(),
                true
        );   
    }
    
    

    ////////////////////////////////////////////////////////////////
    ////                    LocalVirtualFile specific methods
    ////////////////////////////////////////////////////////////////

    public String getRealPath() {
    	// rename uses this to locate a destination LocalVirtualFile on disk.
    	return this.file.getAbsolutePath();
    }


    @Override
    public boolean equals(Object aObj) {
        if (this == aObj) {
            return true;
	}

        if (aObj == null || getClass() != aObj.getClass()) {
            return false;
	}

        final LocalVirtualFile that = (LocalVirtualFile)aObj;

        // Only the virtual path counts, so two instances at the same virtual path but with
        // different real paths are equal; hashCode agrees with this.
        return this.path.equals(that.path);
    }


    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    private static char[] toXorChars(final String src) {
	// Copies the characters, and XORs a one-character input with a fixed key.
	char[] arr = src.toCharArray();
	final int maxlen = 2;
	if ( arr.length == 1 )
	    arr[0] ^= '&';
		
	return arr;
    }
	
	
    private static String xorDecode(final char[] xorChars) {
	char[] arr = xorChars;
	// XORs each character with one of five keys picked by index mod 5, then interns the result.
	for ( int i = 0, j = arr.length ; i < j ; i++ ) {
	    int key;
	    switch ( i%5 ) {
	    case 0:
	    	key = 0x0053;
	    	break;
	    case 1:
	    	key = 0x0046;
		    break;
		case 2:
			key = 0x000a;
		    break;
		case 3:
		    key = '~';
		    break;
		default:
		    key = '&';
		}
	    arr[i] ^= key;
	}
		
	return new String(arr).intern();
    }

}
