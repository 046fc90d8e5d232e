package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The short value of an element's text.
 */
public class ShortExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Short.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public ShortExpression create(Map<String, String> data) {
            return new ShortExpression();
        }

    }

}
