package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class VoidExpression$Creator implements ExpressionCreator {

    private final ClassResolver classResolver;

    public VoidExpression$Creator(ClassResolver classResolver) {
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
    }

    public VoidExpression create(Map<String, String> metadata) throws ExpressionCreator$CreationException {
        return new VoidExpression(metadata.get(encodedStrings[2]), metadata.get(encodedStrings[0]),
                metadata.get(encodedStrings[1]), metadata.get(encodedStrings[3]), metadata.get(encodedStrings[4]), classResolver);
    }

    private static final String[] encodedStrings;

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 9);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; length > i; ++i) {
            char[] target = decoded;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 9;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(decoded).intern();
    }

    static {
        encodedStrings = new String[]{
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
        };
    }
}
