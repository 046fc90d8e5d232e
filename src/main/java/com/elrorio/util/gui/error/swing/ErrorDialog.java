package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ErrorView;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * An error message box over a component's window. Subclasses give the title and the message.
 */
public abstract class ErrorDialog implements ErrorView {

    protected final Component parent;

    public ErrorDialog(Component parent) {
        this.parent = parent;
    }

    public void show(ErrorView.Listener listener) {
        Assert.notNull(listener);
        JOptionPane.showMessageDialog(parent, getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        listener.onClose(this);
    }

    public void hide() {
    }

    protected abstract String getMessage();

    protected abstract String getTitle();
}
