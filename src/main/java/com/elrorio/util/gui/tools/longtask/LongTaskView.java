package com.elrorio.util.gui.tools.longtask;

/**
 * A view of a long task that shows how far it has come.
 */
public interface LongTaskView extends VisualCallable.View, ProgressListener {
}
