package com.elrorio.util.gui.tools.longtask;

/**
 * Told how far a long task has come.
 */
public interface ProgressListener {

    /** @param percent the part done, from 0 to 100 */
    void setProgress(int percent);
}
