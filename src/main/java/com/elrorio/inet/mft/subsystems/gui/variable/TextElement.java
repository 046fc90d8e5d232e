package com.elrorio.inet.mft.subsystems.gui.variable;

/** A text field a variable can be inserted into. */
public interface TextElement {

    /** Inserts the text at the caret, in place of the selected text. */
    void insertText(String text);
}
