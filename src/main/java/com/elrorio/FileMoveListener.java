/*
 * Callback interface that LineEndingConverter notifies with a FileMoveEvent after each conversion.
 */
package com.elrorio;

import java.util.EventListener;

public interface FileMoveListener extends EventListener {
    // instance methods
    public void onFileMoved(FileMoveEvent fme);
}
