/*
 * Base for configuration panels that hold an event context and a read-only flag, expose an
 * ActionContext to read and replace, and let callers apply or discard edits through methods each
 * subclass must supply. The flag is fixed at construction, and updatePropertyState uses it to pin
 * one named property to a preset value and disable it when the panel is not editable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class AbstractConfigurationPanel extends ContextPanel implements Verifiable {
    private static final String[] decodedStrings = {decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    /**
     * Set once in the constructor; updatePropertyState only acts when this is false.
     */
    protected final boolean editable;

    protected AbstractConfigurationPanel(EventContext context, boolean editable) {
        super(context);
        this.editable = editable;
    }

    public abstract ActionContext getActionContext();

    public abstract void setActionContext(ActionContext actionContext);

    public abstract void applyChanges();

    public abstract void discardChanges();

    /**
     * Touches updateFlags only when the property name equals decodedStrings[0] and the panel is
     * read-only; for any other property, or an editable panel, the flags are left unchanged.
     */
    protected void updatePropertyState(PropertyDescriptor descriptor, BuildFlags2 updateFlags) {
        if (decodedStrings[0].equals(descriptor.getPropertyName())) {
            if (!editable) {
                updateFlags.setValue(decodedStrings[1]);
                updateFlags.setEnabled(false);
            }
        }
    }
    /**
     * A one-character input gets an extra XOR with the same value that decodeString uses at every
     * fifth index; longer or empty inputs pass through untouched.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 97;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key.
    @SuppressWarnings("empty-statement")
    private static String decodeString(char[] chars) {
        // Works on the passed array in place, choosing the key by index modulo 5, so index 5
        // reuses the key of index 0; the interned result lets equal constants share one String.
        char[] cArray = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 7;
                    break;
                case 1:
                    keyChar = 35;
                    break;
                case 2:
                    keyChar = 106;
                    break;
                case 3:
                    keyChar = 98;
                    break;
                default:
                    keyChar = 97;
            }
            cArray[i] = (char) (cArray[i] ^ keyChar);
        }
        return new String(cArray).intern();
    }
}
