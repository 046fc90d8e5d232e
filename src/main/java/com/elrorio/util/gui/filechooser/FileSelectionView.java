package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * A view in which the user chooses a file.
 */
public interface FileSelectionView {

    /** Shows the view and reports the user's choice to the listener. */
    void show(Listener listener);

    void hide();

    /** Told about the user's choice in a {@link FileSelectionView}. */
    interface Listener {

        void onSelect(FileSelectionView view, File file);

        void onCancel(FileSelectionView view);
    }
}
