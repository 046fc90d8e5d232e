package com.elrorio.util.service;

import com.elrorio.util.Disposable;

/**
 * A service of the program: started in a context (its event context, typically), stopped,
 * and finally disposed.
 *
 * @param <T> the context type
 */
public interface Service<T> extends Disposable {

    boolean isStarted();

    <S extends Service<T>> S start(T context) throws ServiceException;

    <S extends Service<T>> S stop();

    void dispose();

    /** Thrown where a service cannot start. */
    class ServiceException extends Exception {

        public ServiceException(String message) {
            super(message);
        }

        public ServiceException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
