/*
 * Tree node that shows a fixed label and a shared icon and, on request, pops up a context menu of
 * four client actions. The constructor passes the static title to the parent node, keeps the
 * client window that every menu action receives, sets detail text from a localized description and
 * then calls refresh. The icon is loaded once per class by the static block, so every node returns
 * the same Icon instance. Each string constant is produced at class load by xorChars followed by
 * decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class ActionMenuTreeItem extends AbstractTreeNode implements PopupMenuOwner, TreeItem {

    /**
     * Handed to every action built in showMenu; checked with Assert.notNull before it is stored.
     */
    private final ClientWindow client;
    private static final Icon icon;

    /**
     * Static initializers run in source order, so these three fields are set before the static
     * block at the end of the class reads iconPath.
     */
    private static final String title = decodeString(xorChars(""));
    private static final String iconPath = decodeString(xorChars(""));
    private static final String descriptionKey = decodeString(xorChars(""));

    public ActionMenuTreeItem(EventContext context, ClientWindow client) {
        super(context, title);
        Assert.notNull(client);
        this.client = client;
        setDetails(toString(), new StringResource(this.context, descriptionKey).toString());
        refresh();
    }

    public void showMenu(Component owner, int x, int y) {
        // The menu and its actions are built anew on each call, so nothing is shared between two
        // popups.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem mi = new JMenuItem(new NewDomainAction(context, client));
        // Each item's font is derived with Font.PLAIN so the entry is drawn without bold or italic
        // style.
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        // The separator sets the first action apart from the remaining three.
        menu.addSeparator();

        mi = new JMenuItem(new SecondaryAction(context, client));
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        mi = new JMenuItem(new RefreshAction2(context, client));
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        mi = new JMenuItem(new OpenSelectedAction(context, client));
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        menu.show(owner, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Only an input of exactly one character is changed here, by XOR with 0x70; empty and longer
     * inputs pass through untouched to decodeString.
     */
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        	cs[0] ^= 0x70;
        return cs;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(char[] cs) {
        // The key depends on the position modulo 5: positions 0 and 5 use the same key, position 6
        // reuses the key of position 1, and so on.
        for (int xi = 0, xl = cs.length; xi < xl; xi++) {
            int key;
            switch (xi % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 112;
                    break;
            }
            cs[xi] ^= key;
        }
        // Interning returns the pooled instance, so equal decoded constants share one String
        // object.
        return new String(cs).intern();
    }

    static {
        ClassLoader cl = ActionMenuTreeItem.class.getClassLoader();
        icon = new ImageIcon(cl.getResource(iconPath), "");
    }
}
