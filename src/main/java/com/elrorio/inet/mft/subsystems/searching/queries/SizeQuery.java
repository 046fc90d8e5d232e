/*
 * A leaf query pairing a long value with a Predicate, which must not be null. It dispatches itself
 * to a SizeQuery.Visitor. toString writes labels[1] before the value and labels[0] before the
 * predicate, the reverse of their order in the array.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.Query2;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;

public class SizeQuery implements Query2<SizeQuery.Visitor> {

	private static final String[] labels;

	static {
		labels = new String[2];
		labels[0] = unmaskString(toMaskedChars(""));
		labels[1] = unmaskString(toMaskedChars(""));
	}

	private final long                value;
    private final Predicate           predicate;
    public static boolean             enabled;
    /**
     * The long value is not range-checked, so zero and negative values are stored as given. Only
     * the predicate is tested for null.
     */
    public SizeQuery(long value, Predicate predicate) {
        this.value = value;
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    @Override
    public String toString() {
        // Uses string concatenation, so the long value is rendered in decimal. For example, a
        // value of 1024 prints as 1024 between the two labels.
        return labels[1] + value + labels[0] + predicate + '}';
    }

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }

        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5. For example, index 1 and
     * index 6 share the second key, and index 4 keeps the default.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 89;
            switch (index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 63;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
    

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(SizeQuery query) throws VisitorException;
    }
}
