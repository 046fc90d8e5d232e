package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Tells the user about an error in an {@link ExceptionView}: the message, and the stack trace as details.
 */
public class ExceptionPresenter implements ExceptionView.Listener {

    public static boolean toggled;

    private final ExceptionView view;

    public ExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /** Shows the error in an {@link ExceptionDialog} over the component's window. */
    public static void show(Component parent, String message, Throwable error) {
        new ExceptionPresenter(new ExceptionDialog(parent)).show(message, error);
    }

    public void show(String message, Throwable error) {
        StringWriter details = new StringWriter();
        error.printStackTrace(new PrintWriter(details));
        view.setVisible(this, message, details.toString());
    }

    public void onClose(ExceptionView view) {
        view.setUnvisible();
    }

    public void onDetails(ExceptionView view) {
        if (view.detailsVisible()) {
            view.hideDetails();
        } else {
            view.showDetails();
        }
    }
}
