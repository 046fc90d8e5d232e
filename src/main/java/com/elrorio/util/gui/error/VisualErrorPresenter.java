package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;

/** Tells the user about an error in its view, then the listener once the user closes it. */
public class VisualErrorPresenter implements ErrorPresenter, ErrorView.Listener {

    private final ErrorView view;
    private Listener listener;

    public VisualErrorPresenter(ErrorView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        view.show(this);
    }

    public void onClose(ErrorView view) {
        view.hide();
        listener.onCompleted(this);
    }
}
