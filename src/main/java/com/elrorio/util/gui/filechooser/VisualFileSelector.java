package com.elrorio.util.gui.filechooser;

import com.elrorio.util.Assert;

import java.io.File;

/**
 * Lets the user choose a file in a {@link FileSelectionView} and hands the choice to a listener.
 */
public class VisualFileSelector implements FileSelectionView.Listener {

    private final FileSelectionView view;
    private Listener listener;

    public VisualFileSelector(FileSelectionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void select(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        view.show(this);
    }

    public void onSelect(FileSelectionView view, File file) {
        view.hide();
        listener.onSelected(this, file);
    }

    public void onCancel(FileSelectionView view) {
        view.hide();
        listener.onCancelled(this);
    }

    /** Told about the file the user chose, or that the user chose none. */
    public interface Listener {

        void onSelected(VisualFileSelector selector, File file);

        void onCancelled(VisualFileSelector selector);
    }
}
