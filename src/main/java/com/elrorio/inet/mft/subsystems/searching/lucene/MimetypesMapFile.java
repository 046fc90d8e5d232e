/*
 * A read-only DataFile that builds a MimetypesFileTypeMap by parsing the input stream of a
 * DataSource. Whether reading is allowed is delegated to the source. Writing is always refused:
 * writeAllowed returns false and write throws an IOException. An instance fits the DataFile
 * parameter of MimeContentProvider's constructors.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;

public class MimetypesMapFile implements DataFile<MimetypesFileTypeMap> {
    
    private static final String readOnlyMessage;
    private final DataSource source;
    
    static {
        readOnlyMessage = unmaskString(toMaskedChars(""));
    }
    
    public MimetypesMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return false;
    }
    
    public boolean readAllowed() {
        return source.readAllowed();
    }
    
    public void write(MimetypesFileTypeMap data) throws IOException {
        throw new IOException(readOnlyMessage);
    }
    
    /**
     * The stream is obtained before the try block, so a failure to open it propagates unchanged.
     * Parse failures are converted by IOTools.ioException, and the stream is closed either way.
     */
    public MimetypesFileTypeMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return new MimetypesFileTypeMap(in);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }
    
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 106;
        }

        return chars;
    }

    /**
     * Characters at indexes 0 to 3 of each group of five use their own keys, and index 4 uses the
     * default. For example, index 9 gives 9 % 5 = 4 and gets the default key.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 106;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 109;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
    
}
