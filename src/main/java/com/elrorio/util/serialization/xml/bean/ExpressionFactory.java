package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

/**
 * Creates the {@link Expression} of an XML element from its name and attributes.
 */
public interface ExpressionFactory {

    Expression create(String name, Map<String, String> data) throws ExpressionFactory.CreationException;

    /**
     * Thrown when no expression can be created for an element.
     */
    class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

}
