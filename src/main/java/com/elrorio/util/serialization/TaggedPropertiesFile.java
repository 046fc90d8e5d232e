package com.elrorio.util.serialization;

import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Wrapper for the plaun properties instance which automatically copies the locale stored
 * within the underlying {@link com.elrorio.util.serialization.DataSource} instance (if it 
 * supports {@link java.io.File}) into the {@link com.elrorio.util.TaggedProperties}
 * instance.
 */
public class TaggedPropertiesFile implements DataFile<TaggedProperties> {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private PropertiesFile base;

    /** Masked text pieces used by {@link #toString()}. */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of the {@code TaggedPropertiesFile} using the given
     * storage.
     *
     * @param source non-null data storage
     */
    public TaggedPropertiesFile(DataSource source) {
        base = new PropertiesFile(source);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Delegates to the base
     */
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    /**
     * Delegates to the base
     */
    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * Loads the properties using the base and attempts to detect current locale. If
     * operation is not allowed, locale is ignored.
     */
    public TaggedProperties read() throws IOException {
        Properties properties = base.read();
        Locale locale = getLocale();
        return new TaggedProperties(
                locale.getLanguage(), locale.getDisplayName(), properties
        );
    }

    /**
     * Delegates to the base and doesn't persist the locale of this instance.
     */
    public void write(TaggedProperties properties) throws IOException {
        base.write(properties);
    }

    @Override
    public String toString() {
        return STRINGS[1]
                + base
                + STRINGS[0] + super.toString();
    }

    private Locale getLocale() {
        if (!readAllowed()) {
            return new Locale("");
        }
        DataSource source = base.getSource();
        if (!(source instanceof FileSource)) {
            return new Locale("");
        }
        String name = ((FileSource) source).getFile().getName();
        int startPoint = name.indexOf("");
        if (startPoint == -1) {
            return new Locale("");
        }
        int endPoint = name.lastIndexOf('.');
        String lang = (endPoint != -1) ? name.substring(startPoint + 1, endPoint) : name.substring(startPoint + 1);
        String[] split = StringTools.split(lang, "", false);
        String firstPart = (split.length > 0) ? split[0] : "";
        String secondPart = (split.length > 1) ? split[1] : "";
        String thirdPart = (split.length > 2) ? split[2] : "";
        return new Locale(firstPart, secondPart, thirdPart);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Removes the XOR mask from the given characters.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
