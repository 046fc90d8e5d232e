package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The long value of an element's text.
 */
public class LongExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Long.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public LongExpression create(Map<String, String> data) {
            return new LongExpression();
        }

    }

}
