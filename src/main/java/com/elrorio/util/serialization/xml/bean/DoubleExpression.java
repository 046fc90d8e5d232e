package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The double value of an element's text.
 */
public class DoubleExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Double.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public DoubleExpression create(Map<String, String> data) {
            return new DoubleExpression();
        }

    }

}
