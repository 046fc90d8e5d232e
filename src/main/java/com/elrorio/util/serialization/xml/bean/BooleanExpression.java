package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The boolean value of an element's text.
 */
public class BooleanExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Boolean.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public BooleanExpression create(Map<String, String> data) {
            return new BooleanExpression();
        }

    }

}
