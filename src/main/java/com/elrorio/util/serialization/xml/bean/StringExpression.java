package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The String value of an element's text.
 */
public class StringExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return data.toString();
    }

    public static class Creator implements ExpressionCreator {

        public StringExpression create(Map<String, String> data) {
            return new StringExpression();
        }

    }

}
