/*
 * A plain text document for the tag field that accepts only insertions after which the whole text
 * still matches PATTERN. insertString assembles the text as it would read after the insertion,
 * tests it with a single reusable Matcher, and beeps when it does not match. setPatten compiles a
 * pattern into that Matcher and tests the document's current text against it. Both constructors
 * install PATTERN.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class TagFieldDocument extends PlainDocument {

    private static final String PATTERN = unmask(toKeyedChars(""));

    private Matcher matcher;

    public TagFieldDocument() {
        setPatten(PATTERN);
    }

    public TagFieldDocument(AbstractDocument.Content c) {
        super(c);
        setPatten(PATTERN);
    }

    /**
     * Replaces the Matcher used by every later check. A BadLocationException cannot come from
     * reading the range 0 to getLength(), so one is rethrown as an Error.
     */
    public void setPatten(String pattern) {
        matcher = Pattern.compile(pattern).matcher("");
        try {
            matcher.reset(getText(0, getLength()));
            if (matcher.matches()) {
                this.remove(0, getLength());
            }
        } catch (BadLocationException ble) {
            throw new Error(ble.getMessage(), ble);
        }
    }

    @Override
    public void insertString(int off, String str, AttributeSet attr) throws BadLocationException {
        // Tests the full prospective text, not just the inserted piece. For example, with text
        // "abc", off 1 and str "X", the string tested is "aXbc".
        if (!isValidString(getText(0, off) + str + getText(off, getLength() - off))) {
            Toolkit.getDefaultToolkit().beep();
            if (!SyslogServicePanel.flag) {
                return;
            }
        }
        super.insertString(off, str, attr);
    }

    /**
     * matches() requires the whole string to match, not just a part of it. Returns true when no
     * Matcher is set, although both constructors always set one.
     */
    private boolean isValidString(String str) {
        if (matcher != null) {
            matcher.reset(str);
            return matcher.matches();
        } else {
            return true;
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] toKeyedChars(String kode) {
        char[] result = kode.toCharArray();
        if (result.length == 1) {
            result[0] ^= SHORT_KEY;
        }
        return result;
    }

    private static final int SHORT_KEY                 = 30;

    private static String unmask(char[] chars) {
        char[] key = {114, 49, 4, 106, 30};
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
