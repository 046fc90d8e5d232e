package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * Creates the {@link Expression} of one kind of XML element from its attributes.
 */
public interface ExpressionCreator {

    Expression create(Map<String, String> data) throws ExpressionCreator.CreationException;

    /**
     * Thrown when the attributes don't make an expression.
     */
    class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

}
