/*
 * Dialog that shows an editor for a ResourceDescriptor below a header with two localized labels,
 * and sizes itself to a fixed size. The editor panel comes from ResourceEditorFactory for the
 * given descriptor. The title is built from a localized key and the content's text.
 * getResourceDescriptor reads the descriptor back from the dialog's content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDescriptorDialog extends StandardDialog {

    private static final String titleKey =
            xorDecode(toXorChars(""));

    private static final String firstLabel =
            xorDecode(toXorChars(""));

    private static final String secondLabel =
            xorDecode(toXorChars(""));

    /**
     * The superclass gets an empty title because the real title needs content.toString(), which
     * exists only after super returns. The inherited packed flag is then cleared, and the size is
     * set to 470 by 650.
     */
    public ResourceDescriptorDialog(EventContext ctx, ResourceDescriptor descriptor) {
        super(null, "", new DescriptorHeaderPanel(ctx, new StringResource(ctx, firstLabel).toString(),
                new StringResource(ctx, secondLabel).toString(),
                new ResourceEditorFactory(ctx, descriptor).createEditor().getPanel()), ctx);
        setTitle(new StringResource(ctx, titleKey).toString(content.toString()));
        packed = false;
        setSize(470, 650);
    }

    /**
     * The cast throws ClassCastException if the content is not a ResourceDescriptorContent.
     */
    public ResourceDescriptor getResourceDescriptor() {
        return ((ResourceDescriptorContent)getContent()).getDescriptor();
    }

    /**
     * Only a one-char literal is changed, by XOR with 0x40.
     */
    private static char[] toXorChars(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    /**
     * XORs each char in place with 32, 104, 73, 29 or 64 by index mod 5, for example index 6 uses
     * 104; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
