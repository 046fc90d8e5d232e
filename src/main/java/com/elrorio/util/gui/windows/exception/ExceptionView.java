package com.elrorio.util.gui.windows.exception;

/**
 * A view that tells the user about an error, with details the user can show or hide.
 */
public interface ExceptionView {

    /** Shows the message and the details (hidden at first) and reports the user's actions to the listener. */
    void setVisible(Listener listener, String message, String details);

    void setUnvisible();

    boolean detailsVisible();

    void showDetails();

    void hideDetails();

    /** Told about the user's actions in an {@link ExceptionView}. */
    interface Listener {

        void onClose(ExceptionView view);

        void onDetails(ExceptionView view);
    }
}
