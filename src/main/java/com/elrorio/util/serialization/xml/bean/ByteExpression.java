package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The byte value of an element's text.
 */
public class ByteExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Byte.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public ByteExpression create(Map<String, String> data) {
            return new ByteExpression();
        }

    }

}
