/*
 * A tree node with a fixed name, a localized label, an icon shared by the class and an id for each
 * instance. The icon is loaded once from a classpath resource. The id comes from a GetIdRequest
 * fired on the node's context as each instance is built, after which the constructor sets the
 * details and refreshes the node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class NodeItem extends AbstractTreeNode implements TreeItem, Identifiable {

	private static final String labelKey = decodeChars(toXorChars(""));
	private static final String nodeName = decodeChars(toXorChars(""));
	
	private static final Icon icon;
    static {
        icon = new ImageIcon(NodeItem.class.getResource(decodeChars(toXorChars(""))), "");
    }
    /**
     * Field initializers run after the super constructor returns and before the constructor body.
     * The request therefore uses whatever context the superclass has stored by then.
     */
    private final String id = new GetIdRequest(this.context).fire().getId().toString();

	public NodeItem(EventContext context) {
		super(context, nodeName);
		setDetails(nodeName, new StringResource(
                this.context, labelKey).toString());
        refresh();
	}
	
	/**
	 * The displayed text is the node's toString, so it follows whatever the superclass puts there.
	 */
	public String getText() {
		return toString();
	}

	public Icon getIcon() {
	       return icon;
	   }

	public String getId() {
        return id;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 127);
        return c;
    }

    private static String decodeChars(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 79 :
                    i % 5 == 1 ? 47 :
                    i % 5 == 2 ? 64 :
                    i % 5 == 3 ? 35 :
                    127));
        }
        return new String(da).intern();
    }
}
