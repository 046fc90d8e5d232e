/*
 * Maps a name to a file path of the form directory/name/serviceDirectory/filename and opens that
 * file through the given DataFileFactory, creating any missing folders first. For example,
 * directory "home", name "d1" and serviceDirectory "svc" give the folder home/d1/svc. Deleting
 * removes only the file and leaves the folders in place.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataFileFactory.CreationException;

import java.io.File;

public class ServiceFileFactory {

    private final String directory;
    private final String serviceDirectory;
    private final String filename;
    private final DataFileFactory fileFactory;

    public ServiceFileFactory(String directory, String serviceDirectory, String filename,
                              DataFileFactory fileFactory) {
        Assert.isValidString(directory);
        this.directory = directory;

        Assert.isValidString(serviceDirectory);
        this.serviceDirectory = serviceDirectory;

        Assert.notNull(filename);
        this.filename = filename;

        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;
    }

    public DataFile create(String name) throws CreationException {
        File directory = getServiceDirectory(name);
        // An existing folder is used as is; otherwise mkdirs must succeed, or a CreationException
        // naming the folder is thrown before the data file factory is reached.
        if (!(directory.exists() || directory.mkdirs())) {
            throw new CreationException(strings[0] + directory + strings[1]);
        }
        return fileFactory.create(new File(directory, filename).getPath());
    }

    public void deleteServiceFile(String name) {
        File directory = getServiceDirectory(name);
        // The result of delete is ignored, so a missing file is not an error.
        new File(directory, filename).delete();
    }

    /**
     * Only builds the path; nothing is created or checked on disk.
     */
    public File getServiceDirectory(String name) {
        File server = new File(directory, name);
        return new File(server, serviceDirectory);
    }

    private static char[] toXorChars(String a) { char[] b = a.toCharArray(); if (b.length == 1)    b[0] = (char)(b[0] ^ 0x6c); return b; }




    private static String decodeString(char[] a) { for (int i = 0, n = a.length; i < n; i++)     { switch (i % 5)     {         case 0: a[i] ^= 0x1;             break;         case 1: a[i] ^= 0x70;             break;         case 2: a[i] ^= 0x56;             break;         case 3: a[i] ^= 0x4a;             break;         default:             a[i] ^= 0x6c;    }     }     return new String(a).intern(); }


    private final static String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
}
