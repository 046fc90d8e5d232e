package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * A message shown to the user in a message box over the active window.
 * The title and the message are resource keys (see {@link StringResource}).
 */
public class Notification {

    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    private final int messageType;

    public Notification(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * @param messageType a {@link JOptionPane} message type
     */
    public Notification(EventContext context, String titleKey, String messageKey, int messageType) {
        this.context = context;
        this.titleKey = titleKey;
        this.messageKey = messageKey;
        this.messageType = messageType;
    }

    /**
     * Shows the message and waits until the user closes it.
     * @param arguments the values to put into the message's placeholders
     */
    public void show(Object... arguments) {
        JOptionPane.showMessageDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                new StringResource(context, messageKey).toString(arguments),
                new StringResource(context, titleKey).toString(),
                messageType);
    }
}
