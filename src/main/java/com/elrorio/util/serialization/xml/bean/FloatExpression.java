package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The float value of an element's text.
 */
public class FloatExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Float.valueOf(data.toString().trim());
    }

    public static class Creator implements ExpressionCreator {

        public FloatExpression create(Map<String, String> data) {
            return new FloatExpression();
        }

    }

}
