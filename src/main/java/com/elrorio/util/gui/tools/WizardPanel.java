package com.elrorio.util.gui.tools;

/**
 * A step of a wizard that decides whether the wizard may leave it.
 */
public interface WizardPanel {

    boolean allowsNext();

    boolean allowsPrevious();
}
