/*
 * Rewrites a file's line endings into a destination file. Each chosen end-of-line style is mapped
 * to its terminator, and the optional character encoding is passed to LineEndingConverter. After a
 * successful conversion, execute can delete the source and sets resultMessage around the source's
 * absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final String UNIX;
    private static final String MSDOS;
    private static final String MAC;

    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Text by index: 0 is the DOS terminator and 1 the error for an unknown style. 2 and 3 are the
     * text before and after the path in resultMessage.
     */
    private static final String[] strings;

    static {
        String[] values = new String[4];
        DESCRIPTION = unscramble(scramble(""));
        UNIX = unscramble(scramble(""));
        MSDOS = unscramble(scramble(""));
        MAC = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        values[2] = unscramble(scramble(""));
        values[3] = unscramble(scramble(""));
        strings = values;

        // Both end-of-line properties offer the same three choices, and getLineTerminator maps
        // them back to terminators.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), false),
            new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{MSDOS, UNIX, MAC})),
            new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{MSDOS, UNIX, MAC})),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR};
    }

    private String file;
    private String destination;
    /**
     * Optional: when null, setEncoding is not called and the converter keeps its own default.
     */
    private String encoding;
    private String sourceEol;
    private String destinationEol;
    private boolean deleteSource;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    public String getSourceEol() {
        return sourceEol;
    }

    public void setSourceEol(String sourceEol) {
        // The end-of-line setters insist on valid strings because getLineTerminator calls
        // toLowerCase on these values without a null check.
        Assert.isValidString(sourceEol);
        this.sourceEol = sourceEol;
    }

    public String getDestinationEol() {
        return destinationEol;
    }

    public void setDestinationEol(String destinationEol) {
        Assert.isValidString(destinationEol);
        this.destinationEol = destinationEol;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Conversion runs before the optional delete, so the source is removed only after convertLines
     * returns normally.
     */
    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        File dest = new File(destination);

        LineEndingConverter converter = new LineEndingConverter();
        if (encoding != null) {
            converter.setEncoding(encoding);
        }
        converter.convertLines(source, getLineTerminator(sourceEol), dest, getLineTerminator(destinationEol));

        if (deleteSource) {
            source.delete();
        }

        resultMessage = strings[2] + source.getAbsolutePath() + strings[3];
    }

    /**
     * Lower-cases the choice before comparing, so input in any case matches a lower-case constant.
     * For example, the MAC choice gives a lone carriage return. An unknown value throws
     * IllegalArgumentException before any file is touched.
     */
    private String getLineTerminator(String eol) {
        String lineTerminator;

        String c = eol.toLowerCase();
        if (c.equals(MSDOS)) {
            lineTerminator = strings[0];
        } else if (c.equals(MAC)) {
            lineTerminator = "\r";
        } else if (c.equals(UNIX)) {
            lineTerminator = "\n";
        } else {
            throw new IllegalArgumentException(strings[1]);
        }

        return lineTerminator;
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        // Only single-character inputs are altered here.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by position modulo 5, then interns the resulting
     * String.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
