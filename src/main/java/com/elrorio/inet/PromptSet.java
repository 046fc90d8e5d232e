/*
 * Record with type code 60 that holds a name, an instruction, a language tag and a list of
 * FlaggedText prompts, and reads and writes them in that order. readFrom and writeTo mirror each
 * other: three byte strings, then an int count, then the prompts. The first two strings use the
 * charset in strings[0] and the tag uses strings[1]. The prompt array is copied on the way in and
 * on the way out, so callers cannot replace the entries the record holds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PromptSet extends ByteRecordBase {
    public static final int TYPE_CODE = 60;

    public static PromptSet readFrom(InputStream in) throws IOException {
        int i = FlaggedText.count;
        Assert.notNull(in);
        // The charset names are class constants. If a name is not supported, the String
        // constructor throws UnsupportedEncodingException, which is an IOException and so leaves
        // readFrom as one.
        String name = new String(BinaryIo.readBytes(in), strings[0]);
        String instruction = new String(BinaryIo.readBytes(in), strings[0]);
        String language = new String(BinaryIo.readBytes(in), strings[1]);
        // A negative count is rejected with an IOException before any prompt is read.
        int count = UnsignedInt.readIntValue(in);
        if (count < 0) {
            throw new IOException("Invalid number of prompts: " + count);
        }
        // The list grows as prompts are read, so a large count does not allocate space in advance.
        List<FlaggedText> items = new ArrayList<FlaggedText>();
        int j = 0;
        while (j < count) {
            items.add(FlaggedText.read(in));
            j++;
            if (i != 0) {
                break;
            }
        }
        FlaggedText text[] = items.toArray(new FlaggedText[items.size()]);
        PromptSet _pkt = new PromptSet(name, instruction, language, text);
        if (AbstractEvent.counter != 0) {
            i++;
            FlaggedText.count = i;
        }
        return _pkt;
    }

    private final String name;
    private final String instruction;
    private final String languageTag;
    private final FlaggedText prompts[];

    public PromptSet(String name, String instruction, String languageTag, FlaggedText prompts[]) {
        super(TYPE_CODE);
        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        // Only the array is copied; the FlaggedText objects inside it are shared with the caller.
        this.prompts = (FlaggedText[]) prompts.clone();
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public FlaggedText[] getPrompts() {
        // Each call returns a fresh copy of the array, so changing the result leaves the record as
        // it was.
        return (FlaggedText[]) prompts.clone();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        int i = FlaggedText.count;
        Assert.notNull(out);
        // The superclass part is written before the fields, while readFrom begins at the name and
        // not at that part.
        super.writeTo(out);
        BinaryIo.writeBytes(name.getBytes(strings[0]), out);
        BinaryIo.writeBytes(instruction.getBytes(strings[0]), out);
        BinaryIo.writeBytes(languageTag.getBytes(strings[1]), out);
        // The count is taken from the array length and is the int that readFrom checks for being
        // negative.
        UnsignedInt.writeInt(prompts.length, out);
        int j = 0;
        while (j < prompts.length) {
            prompts[j].write(out);
            j++;
            if (i != 0) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        int i = FlaggedText.count;
        // A label from strings goes before each field. strings[5] goes only between prompts, so
        // three prompts get two separators and none follows the last one.
        StringBuffer buf = new StringBuffer();
        buf.append(strings[7]);
        buf.append(strings[4]).append(name);
        buf.append(strings[2]).append(instruction);
        buf.append(strings[6]).append(languageTag);
        buf.append(strings[3]);
        int j = 0;
        while (j < prompts.length) {
            buf.append(prompts[j]);
            if (j < prompts.length - 1) {
                buf.append(strings[5]);
            }
            j++;
            if (i != 0) {
                AbstractEvent.counter++;
                break;
            }
        }
        return buf.toString();
    }

    private static final String strings[];

    static {
        strings = (new String[]{
                decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                decodeString(toKeyChars("")),
                decodeString(toKeyChars(""))
        });
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Z';
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return '\033';
            case 1:
                return 'U';
            case 2:
                return '\023';
            case 3:
                return 'e';
            default:
                return 'Z';
        }
    }
}
