package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.workflow.ExpressionContext;

/**
 * Makes the value of an action property of the given type from its text, whose variables take
 * their values from the expression context.
 */
public interface ValueFactory {

    Object create(Class type, String input, ExpressionContext context) throws CreationException;

    /**
     * Thrown when no value of the type can be made from the text.
     */
    class CreationException extends Exception {
        public CreationException(String message) {
            super(message);
        }
    }
}
