/*
 * A leaf query holding one string, which must not be null. It dispatches itself to a
 * ContentQuery.Visitor. The value is final and exposed only through getValue. toString wraps the
 * value between a prefix and the characters quote and brace.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.Query2;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;

public class ContentQuery implements Query2<ContentQuery.Visitor> {

    private static final String prefix;
    
    static {
    	prefix = unmaskString(toMaskedChars(""));
    }

    private final String value;
    
    /**
     * Only null is rejected, so an empty string is an accepted value.
     */
    public ContentQuery(String value) {
        Assert.notNull(value);
        this.value = value;
    }
    
    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public String getValue() {
        return value;
    }
    
    @Override
    public String toString() {
    	  // Appends, in order, the prefix, the value, a single quote and a closing brace. For a
    	  // value of abc, the output ends in abc'}.
    	  StringBuilder builder = new StringBuilder();
          return builder.append(prefix).append(value).append('\'').append('}').toString();
    }   
       
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }

        return chars;
    }

    /**
     * Four fixed keys cover indexes 0 to 3 of each group of five, and index 4 keeps the default.
     * For example, index 8 gives 8 % 5 = 3 and uses the fourth key.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 8;
            switch (index % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 121;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }          

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(ContentQuery query) throws VisitorException;
    }
}
