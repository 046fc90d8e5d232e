package com.elrorio.util.gui.error;

/**
 * Tells the user about an exception.
 */
public interface ExceptionPresenter {

    /** Tells the user, then the listener once the user is done. */
    void show(Listener listener, Exception exception);

    /** Told when the user is done with an {@link ExceptionPresenter}. */
    interface Listener {

        void onCompleted(ExceptionPresenter presenter);
    }
}
