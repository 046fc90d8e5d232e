package com.elrorio.util.gui.error;

/**
 * A view that tells the user about an exception, with its details the user can show or hide.
 */
public interface ExceptionView {

    /** Shows the view and reports the user's actions to the listener. */
    void show(Listener listener);

    void hide();

    void setException(Throwable t);

    boolean detailsVisible();

    void showDetails();

    void hideDetails();

    /** Told about the user's actions in an {@link ExceptionView}. */
    interface Listener {

        void onClose(ExceptionView view);

        void onDetails(ExceptionView view);
    }
}
