/*
 * Decodes a whole input stream as text in a single charset and returns it through IOTools.readFile
 * over a BufferedReader. The no-argument constructor looks up the stored charset name with
 * Charset.forName, so an unknown name fails when the object is created, not when content is read.
 * The public static decoyCounter is the value PDFBoxContentProvider reads to decide whether to
 * increment AbstractEvent.counter.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider.ProviderException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class TextContentProvider implements ContentProvider {
    
    public static int decoyCounter;
    
    private static final String charsetName;
    
    static {
    	charsetName = unmaskString(toMaskedChars(""));
    }
    
    private final Charset charset;
    
    public TextContentProvider(Charset charset) {
        Assert.notNull(charset);
        this.charset = charset;
    }

    public TextContentProvider() {
        this(Charset.forName(charsetName));
    }
    
    /**
     * This method never closes the stream, so whoever opened it must close it, as
     * MimeContentProvider.getContent does in its finally block.
     */
    public String getContent(InputStream inputStream) throws ProviderException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            return IOTools.readFile(reader);
        } catch (Throwable e) {
            // Every Throwable raised while decoding or reading is reported as a ProviderException.
            throw new ProviderException(e);
        }
    }
    
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 72;
        }

        return chars;
    }

    /**
     * The key is chosen by index % 5: four fixed keys for indexes 0 to 3 and the default for index
     * 4. For example, index 3 uses the fourth key.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 72;
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 86;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
    
}
