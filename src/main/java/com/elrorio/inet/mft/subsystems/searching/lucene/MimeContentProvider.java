/*
 * Picks a text extractor for a virtual file by asking a MimetypesFileTypeMap for the MIME type of
 * the file's name, then passes the file's input stream to the ContentProvider registered under
 * that type. The map is restored once, in the constructor, from a DataFile. If reading is not
 * allowed or fails, a MimetypesFileTypeMap built with its no-argument constructor is used instead
 * and an INFO or WARNING record is logged. Call supports before getContent, because getContent
 * asserts it. withProvider adds entries to the same map object that was passed to the constructor.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.lucene.FileContentProvider.ProviderException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

/**
 * MIME-based strategy for getting the text content of a file. Texts will be extracted from supported files, fails for other file types.
 */
public class MimeContentProvider implements FileContentProvider {
    
    private static final String DEFAULT_TYPE;

	private static final String[] strings;
    
    static {
		strings = new String[6];
		DEFAULT_TYPE = unmaskString(toMaskedChars(""));
		strings[0] = unmaskString(toMaskedChars(""));
		strings[1] = unmaskString(toMaskedChars(""));
		strings[2] = unmaskString(toMaskedChars(""));
		strings[3] = unmaskString(toMaskedChars(""));
		strings[4] = unmaskString(toMaskedChars(""));
		strings[5] = unmaskString(toMaskedChars(""));
    }
    
    private final MimetypesFileTypeMap mimetypesFileTypeMap;
    private final Map<String, ContentProvider> providers;
    
    public MimeContentProvider(DataFile<MimetypesFileTypeMap> mimetypesFileTypeMapDataFile, Map<String, ContentProvider> providers) {
        mimetypesFileTypeMap = restoreMimetypesFileTypeMap(mimetypesFileTypeMapDataFile);
        Assert.notNull(providers);
        this.providers = providers;
    }

    public MimeContentProvider(DataFile<MimetypesFileTypeMap> mimetypesFileTypeMapDataFile) {
        this(mimetypesFileTypeMapDataFile, new HashMap<String, ContentProvider>());
    }
    
    public boolean supports(VirtualFile file) {
        String mimeType = getMimeType(file);
        // A type equal to DEFAULT_TYPE is refused even if a provider is registered under it. Any
        // other type is supported only when a provider is keyed by exactly the string the map
        // returns.
        return !DEFAULT_TYPE.equals(mimeType) && providers.containsKey(mimeType);
    }
    
    public String getContent(VirtualFile file) throws ProviderException {
        // Calls supports again, so the file name is mapped twice: once for this check and once for
        // the lookup below. A failing check reports the file's path in its message.
        Assert.isTrue(supports(file), strings[2] + file.getPath());
        InputStream in = null;
        try {
            in = file.getInputStream(0L);
            ContentProvider provider = providers.get(getMimeType(file));
            return provider.getContent(in);
        } catch (Exception e) {
            throw new ProviderException(e);
        } finally {
            IOTools.close(in);
        }
    }
    
    /**
     * Writes into the providers map held by this instance and returns this, so registrations can
     * be chained, as in new MimeContentProvider(dataFile).withProvider(type, provider).
     */
    public MimeContentProvider withProvider(String mimeType, ContentProvider provider) {
        providers.put(mimeType, provider);
        return this;
    }
    
    @Override
    public String toString() {
        return strings[4] + mimetypesFileTypeMap + strings[3] + providers + '}';
    }
    
    private String getMimeType(VirtualFile file) {
        // Only the file's name is passed to the map; the file's bytes are never inspected, so two
        // files with the same name always get the same type.
        return mimetypesFileTypeMap.getContentType(file.getName());
    }
    
    /**
     * There are two fallbacks: when the DataFile forbids reading, and when read throws. In both
     * cases construction still succeeds with a newly built map rather than failing.
     */
    private MimetypesFileTypeMap restoreMimetypesFileTypeMap(DataFile<MimetypesFileTypeMap> mimetypesFileTypeMapDataFile) {
        if (!mimetypesFileTypeMapDataFile.readAllowed()) {
            logDataNotAvailable();
            return new MimetypesFileTypeMap();
        } else {
            try {
                return mimetypesFileTypeMapDataFile.read();
            } catch (Exception e) {
                logRestoringMapError(e);
                return new MimetypesFileTypeMap();
            }
        }
    }

    private void logDataNotAvailable() {
        Logger.getLogger(strings[1]).log(Level.INFO, strings[0]);
    }

    private void logRestoringMapError(Exception e) {
        Logger.getLogger(strings[1]).log(Level.WARNING, strings[5], e);
    }
    
    /**
     * Only a one-character input is changed, by XOR with the default key. Empty or longer input
     * comes back unchanged.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }

        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5: indexes 0 to 3 each have
     * their own key, and index 4 keeps the default. For example, index 7 gives 7 % 5 = 2 and uses
     * the third key. The result is interned.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 24;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 40;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
    
}
