package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The int value of an element's text.
 */
public class IntegerExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Integer.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public IntegerExpression create(Map<String, String> data) {
            return new IntegerExpression();
        }

    }

}
