package com.elrorio.util.gui.background;

/**
 * A view that shows the progress of a {@link BackgroundTask} and lets the user cancel it.
 * Its methods may be called from any thread.
 */
public interface BackgroundTaskView {

    /** Shows the view; where it is modal, returns once it is hidden. */
    void show(Listener listener);

    void hide();

    void setIndeterminate(boolean indeterminate);

    void setMessage(String message);

    /** Told when the user cancels the task. */
    interface Listener {

        void onCancel(BackgroundTaskView view);
    }
}
