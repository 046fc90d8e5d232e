package com.elrorio.util.serialization.xml.bean;

/**
 * One element of the XML that {@link java.beans.XMLEncoder} writes: it collects the values of its
 * child elements (parameters) and its text (data), and gives its value to the enclosing
 * expression when it is evaluated.
 */
public interface Expression {

    Expression withParameter(Object parameter);

    Expression withData(String data);

    Object evaluate(Context context) throws Expression.EvaluationException;

    /**
     * Thrown when an expression can't be evaluated.
     */
    class EvaluationException extends Exception {

        public EvaluationException(Throwable cause) {
            super(cause);
        }

    }

}
