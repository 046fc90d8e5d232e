package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Questions over a component's window.
 */
public final class ConfirmationDialog {

    private ConfirmationDialog() {
    }

    /**
     * Asks a question the user answers with yes or no.
     * @throws CancellationException where the answer is not yes
     */
    public static void confirmYesNoQuestion(Component parent, String title, String question)
            throws CancellationException {
        int answer = JOptionPane.showConfirmDialog(parent, question, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) {
            throw new CancellationException();
        }
    }
}
