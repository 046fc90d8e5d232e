package com.elrorio.util.gui.error;

/**
 * A view that tells the user about an error.
 */
public interface ErrorView {

    /** Shows the view and reports to the listener when the user closes it. */
    void show(Listener listener);

    void hide();

    /** Told when the user closes an {@link ErrorView}. */
    interface Listener {

        void onClose(ErrorView view);
    }
}
