/*
 * Tree node for the import entry: it is created under a fixed node name, shows a localized title
 * as its details and a class-path icon, and carries an id obtained once per instance by firing a
 * GetIdRequest. The static block decodes the constants and loads the icon at class load. Instance
 * fields are set only after the super constructor has supplied context.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.AbstractTreeNode;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Identifiable tree item with a title and an icon.
 */
final class ImportTreeItem extends AbstractTreeNode
    implements TreeItem, Identifiable {

    private static final String iconPath;
    private static final String title;

    /**
     * Loaded once at class load and shared by every instance.
     */
    private static final Icon icon;

    /**
     * Runs after super(context, nodeName) has set context, so the request can be fired; getId
     * returns this same string for the item's lifetime.
     */
    private final String itemId =
        new GetIdRequest(context).fire().getId().toString();
    
    public ImportTreeItem(EventContext context) {
        // nodeName is static and already set by the static block when passed here, even though it
        // is declared further down.
        super(context, nodeName);

        setDetails(nodeName, new StringResource(this.context, title).toString());
        refresh();
    }

    /** @see TreeItem#getText() */
    public String getText() {
        // The displayed text is whatever the node's toString returns.
        return toString();
    }

    /** @see TreeItem#getIcon() */
    public Icon getIcon() {
        return icon;
    }

    /** @see Identifiable#getId() */
    public String getId() {
        return itemId;
    }

    static {
        // Java lets the static block assign nodeName before its declaration below; the assignment
        // happens here at class load.
        nodeName = decodeText(toXorChars(""));
        iconPath = decodeText(toXorChars(""));
        title = decodeText(toXorChars(""));
        // The icon comes from this class's class loader, so iconPath names a class-path resource
        // rather than a file path.
        icon = new ImageIcon(ImportTreeItem.class.getClassLoader().
            getResource(iconPath), "");
    }

    private static final String nodeName;

    // XOR-decodes an encoded string constant
    private static String decodeText(char[] chars) {
        // Each char is XORed in place with a key picked by its index modulo 5, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal gets one extra XOR before decodeText; longer literals are returned
     * as their plain char array.
     */
    private static char[] toXorChars(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x21);
        }
        return result;
    }

}
