package com.elrorio.util.gui.tools;

/**
 * A component whose input can be checked before it is accepted.
 */
public interface Verifiable {

    /**
     * Checks the input and tells the user what is wrong with it.
     * @return whether the input is acceptable
     */
    boolean isCorrect();
}
