package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A question the user answers with yes or no, in a message box over the active window.
 * The title and the message are resource keys (see {@link StringResource}).
 */
public class Confirmation {

    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    private final int optionType;
    private final int messageType;
    private final List<JComponent> inputs = new ArrayList<JComponent>();

    public Confirmation(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * @param optionType a {@link JOptionPane} option type
     * @param messageType a {@link JOptionPane} message type
     */
    public Confirmation(EventContext context, String titleKey, String messageKey, int optionType, int messageType) {
        this.context = context;
        this.titleKey = titleKey;
        this.messageKey = messageKey;
        this.optionType = optionType;
        this.messageType = messageType;
    }

    /** Adds a component shown below the message (a check box, for instance). */
    public void addInput(JComponent input) {
        inputs.add(input);
    }

    /**
     * Asks the question and waits for the answer.
     * @param arguments the values to put into the message's placeholders
     * @return whether the user answered yes
     */
    public boolean show(Object... arguments) {
        List<Object> message = new ArrayList<Object>();
        message.add(new StringResource(context, messageKey).toString(arguments));
        message.addAll(inputs);
        int answer = JOptionPane.showConfirmDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                message.toArray(),
                new StringResource(context, titleKey).toString(),
                optionType,
                messageType);
        return answer == JOptionPane.YES_OPTION;
    }
}
