/*
 * Renders TaggedProperties entries in a Swing list as text. It uses the display name when there is
 * one, the tag otherwise, and a localized placeholder when the tag is empty. All other values keep
 * the default rendering.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesRenderer extends DefaultListCellRenderer {

    public TaggedPropertiesRenderer(EventContext context) {
        // The placeholder text is resolved once, when the renderer is built.
        this.noTagText = new StringResource(context, noTagKey).toString();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        // The superclass sets the colours, font and default text. For TaggedProperties only the
        // text and icon are then replaced.
        Component component = super.getListCellRendererComponent(list, value, index, selected, focused);
        if (value instanceof TaggedProperties) {
            setText(getDisplayLabel((TaggedProperties)value));
            setIcon(null);
        }

        return component;
    }

    private String getDisplayLabel(TaggedProperties properties) {
        // An empty tag wins over everything else. For example, tag "a" with an empty display name
        // shows "a", tag "a" with display name "Alpha" shows "Alpha", and an empty tag shows the
        // placeholder.
        return isUntagged(properties) ?
            this.noTagText :
            properties.getDisplayName().length() != 0 ? 
                properties.getDisplayName() : 
                properties.getTag();
    }

    private boolean isUntagged(TaggedProperties properties) {
        // Calling equals on the literal avoids an exception for a null tag, which is then treated
        // as tagged.
        return "".equals(properties.getTag());
    }


    private final String noTagText;

    private static final String noTagKey = decodeXor(toXorChars(""));

    /**
     * Copies the literal into a mutable array. Only a one-character input gets an extra XOR before
     * decodeXor runs.
     */
    private static char[] toXorChars(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 's';
        return buffer;
    }

    // Reverses the XOR encoding of the string constant
    private static String decodeXor(char[] buffer) {
        // XORs each character with the key for its position modulo 5, then interns the result.
        for (int a = 0, n = buffer.length; a < n; a++) {
            buffer[a] ^=
                (a % 5 == 0) ? '9' :
                (a % 5 == 1) ? '*' :
                (a % 5 == 2) ? '0' :
                (a % 5 == 3) ? 'w' : 's';
        }
        return new String(buffer).intern();
    }
}
