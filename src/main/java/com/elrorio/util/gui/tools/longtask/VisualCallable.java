package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.CancellationException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * Runs a task in a thread of its own while a view shows that it runs and lets the user cancel it.
 */
public final class VisualCallable {

    private VisualCallable() {
    }

    /**
     * @return the task's result
     * @throws ExecutionException carrying the task's error
     * @throws CancellationException where the user cancelled the task
     */
    public static <T> T call(Callable<T> callable, final View view) throws ExecutionException, CancellationException {
        final FutureTask<T> task = new FutureTask<T>(callable) {
            protected void done() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        view.hide();
                    }
                });
            }
        };
        new Thread(task).start();
        view.show(new View.Listener() {
            public void onCancel(View view) {
                task.cancel(true);
            }
        });
        if (task.isCancelled()) {
            throw new CancellationException();
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        } catch (java.util.concurrent.CancellationException e) {
            throw new CancellationException();
        }
    }

    /** A view that shows a running task; where it is modal, {@link #show(Listener)} returns once it is hidden. */
    public interface View {

        void show(Listener listener);

        void hide();

        /** Told when the user cancels the task. */
        interface Listener {

            void onCancel(View view);
        }
    }
}
