/*
 * A domain's configuration tab: it places a DomainPanel2 editor inside the inherited tabbed pane
 * and adds a button bar and a popup menu that both offer a save and a cancel action constructed
 * with this panel. The description field holds the last committed description: saveDescription
 * copies the editor's current text into it, and restoreDescription writes it back into the editor,
 * giving callers a way to commit or roll back edits. The tab's text and icon come from static
 * values set at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainPanel extends AbstractDomainTab
{

    private static final Icon icon;
    private String description;
    private final DomainPanel2 tab;
    private final Action primaryAction;
    private final Action secondaryAction;
    private static final String labels[] = {
        xor_decode(to_xor("")), xor_decode(to_xor(""))
    };

    public DomainPanel(EventContext eventcontext, DomainDescriptor domaindescriptor)
    {
        super(eventcontext, domaindescriptor.getName());
        description = domaindescriptor.getDescription();
        // context is the inherited field set by the super call, so the super call must come first.
        tab = new DomainPanel2(context, domaindescriptor);
        primaryAction = new SaveConfigurationAction(context, this);
        secondaryAction = new CancelAction(context, this);
        tabbedPane.addTab(tab.toString(), tab);
        // The button bar goes to the layout position named by labels[1].
        add(createButtonBar(), labels[1]);
        // Seeds the editor with the descriptor's description, so it starts equal to the saved
        // value.
        tab.setDescription(description);
    }

    public String getTabDescription()
    {
        return tab.getDescription();
    }

    public void saveDescription()
    {
        description = tab.getDescription();
    }

    public void restoreDescription()
    {
        tab.setDescription(description);
    }

    public void showMenu(Component component, int x, int y)
    {
        JPopupMenu jpopupmenu = new JPopupMenu();
        JMenuItem jmenuitem = new JMenuItem(primaryAction);
        // deriveFont(0) applies the plain style, dropping any bold or italic from the item's
        // default font.
        jmenuitem.setFont(jmenuitem.getFont().deriveFont(0));
        jpopupmenu.add(jmenuitem);
        JMenuItem jmenuitem1 = new JMenuItem(secondaryAction);
        jmenuitem1.setFont(jmenuitem1.getFont().deriveFont(0));
        jpopupmenu.add(jmenuitem1);
        jpopupmenu.show(component, x, y);
    }

    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String toString()
    {
        return labels[0];
    }

    private JPanel createButtonBar()
    {
        JButton jbutton[] = {
            new JButton(primaryAction), new JButton(secondaryAction)
        };
        JPanel jpanel = UITools.createButtonsPanel(jbutton, 2);
        // Twelve pixels of empty space above the buttons separate them from the tabs; the other
        // sides get none.
        jpanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jpanel;
    }

    private static char[] to_xor( String x )
    {
      char[] cx = x.toCharArray();
      // A one-character input is XORed with 3 before xor_decode applies the key.
      if( cx.length == 1 ) cx[ 0 ] ^= 3;
      return cx;
    }
    private static String xor_decode( char[] x )
    {
      for( int i = 0, n = x.length; i < n; ++ i )
        x[ i ] ^= new int[] { 70, 56, 1, 12, 3 }[ i % 5 ];
      return new String( x ).intern();
    }

    public static int counter;

    /**
     * Loads the shared icon once per class load from a resource resolved through
     * DomainPanel.class, with an empty icon description.
     */
    static
    {
        icon = new ImageIcon(DomainPanel.class.getResource( xor_decode(to_xor("")) ), "");
    }
}
