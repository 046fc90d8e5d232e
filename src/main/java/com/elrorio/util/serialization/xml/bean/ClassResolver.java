package com.elrorio.util.serialization.xml.bean;

/**
 * Finds the class a class name in the XML stands for.
 */
public interface ClassResolver {

    Class resolve(String className) throws ClassResolver.ResolvingException;

    /**
     * Thrown when no class stands for a name.
     */
    class ResolvingException extends Exception {

        public ResolvingException(Throwable cause) {
            super(cause);
        }

    }

}
