package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * The char value of an element's text.
 */
public class CharacterExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Character.valueOf(data.charAt(0));
    }

    public static class Creator implements ExpressionCreator {

        public CharacterExpression create(Map<String, String> data) {
            return new CharacterExpression();
        }

    }

}
