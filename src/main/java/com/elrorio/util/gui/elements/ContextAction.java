package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * An action of the user interface that works in an event context.
 * Its name and description are resource keys (see {@link StringResource}).
 */
public abstract class ContextAction extends AbstractAction {

    protected final EventContext context;

    protected ContextAction(EventContext context, String nameKey, String descriptionKey) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(context);
        this.context = context;
        putValue(SHORT_DESCRIPTION, new StringResource(context, descriptionKey).toString());
    }

    /** Gives the action the key that runs it from the keyboard. */
    protected void setAccelerator(int keyCode, int modifiers) {
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, modifiers));
    }
}
