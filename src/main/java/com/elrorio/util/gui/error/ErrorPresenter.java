package com.elrorio.util.gui.error;

/**
 * Tells the user about an error.
 */
public interface ErrorPresenter {

    /** Tells the user, then the listener once the user is done. */
    void show(Listener listener);

    /** Told when the user is done with an {@link ErrorPresenter}. */
    interface Listener {

        void onCompleted(ErrorPresenter presenter);
    }
}
