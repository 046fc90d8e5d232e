/*
 * Root of the key tree: a tree item with a shared icon, a per-instance id and a details entry that
 * holds localized text. The constructor stores that text under a constant attribute key and then
 * calls refresh.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.inet.mft.management.client.gui.AbstractTreeNode;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyRingsRootNode extends AbstractTreeNode implements TreeItem, Identifiable {

    private static final String attributeKey = decode(prepare(""));

    /**
     * The icon is loaded once, from a resource found relative to this class, and shared by every
     * instance.
     */
    private static final Icon icon = new ImageIcon(KeyRingsRootNode.class.getResource(decode(prepare(""))), "");

    /**
     * Field initializers run after super(context) returns, so this.context is already set when the
     * id request fires.
     */
    private final String nodeId = new GetIdRequest(this.context).fire().getId().toString();

    /**
     * The text argument is resolved as a string resource before it is stored.
     */
    public KeyRingsRootNode(EventContext context, String name, String text) {
        super(context, name);
        setDetails(attributeKey, new StringResource(this.context, text).toString());
        refresh();
    }

    /**
     * The tree label comes from the inherited toString.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return nodeId;
    }

    // Applies the first step of the string unmasking to a masked constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character constant is XORed here and then again in decode with the index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Unmasks a constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Each character is XORed with the key chosen by its index modulo five.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
