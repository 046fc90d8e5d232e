/*
 * Service panel that displays a virtual file group: its name in a read-only field, and its
 * resources in a VirtualFilesPanel whose presenter gets the given permissions and the path
 * variables. The constructor builds the files panel, sets the labels and header, lays out the
 * components, then fills them from the group. buildGroup creates a new Group from the name field
 * and the files panel's current files. Label texts and layout constraints come from a static array
 * transformed at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class VirtualFilesGroupPanel extends ServicePanel2 {

    private final JLabel label = new JLabel();
    private final JTextField nameField = new JTextField();
    private final VirtualFilesPanel filesPanel ;

    /**
     * Index 0 is the name label, 1 the panel text, 7 the title, and 2 to 6 are layout constraints
     * used by layoutComponents.
     */
    private static final String[] labels5={decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
            ,decodeString(decodeChars(""))
    };

    public VirtualFilesGroupPanel(EventContext context, Group group, String[] permissions) {
        super(context, new JPanel());

        // Must be created first, because layoutComponents and populate both use this panel.
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(permissions, Variables.PATH_VARIABLES));
        initLabels();
        layoutComponents();
        populate(group);
    }

    public String getTitleText() {
        return new StringResource(context, labels5[7]).toString();
    }

    public Group buildGroup() {
        return new Group(nameField.getText(), filesPanel.getFiles());
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, labels5[1]).toString();
    }

    private void initLabels() {
        label.setText(new StringResource(context, labels5[0]).toString());
        // The header uses toString and getTitleText, so both resources are resolved here, once.
        headerPanel.setHeader(toString(), getTitleText());
    }

    private void layoutComponents() {
        // Read-only, so buildGroup returns the name that populate set.
        nameField.setEditable(false);

        contentPanel.setLayout(new BorderLayout(0, 0));

        JPanel labelPanel = new JPanel(new MigLayout("", labels5[5], labels5[4]));
        labelPanel.add(label);
        labelPanel.add(nameField, labels5[2]);

        contentPanel.add(labelPanel, labels5[3]);

        filesPanel.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.add(filesPanel, labels5[6]);
    }

    private void populate(Group group) {
        nameField.setText(group.getName());
        filesPanel.setFiles(group.getResources());
    }


    /**
     * Only a one-character input has its char XORed, with 0x47.
     */
    private static char[] decodeChars(String str){
        char[] result=str.toCharArray();
        if (result.length==1){
            result[0]^=0x47;
        }
        return result;
    }

    /**
     * Each char is XORed in place with a key chosen by its index mod 5, e.g. index 2 uses 21. The
     * result is interned.
     */
    private static String decodeString(char[] buffer){
        for (int i=0,length=buffer.length;length>i;i++){
            buffer[i]^=(char) switch (i%5){
                    case 0 -> 17;
                    case 1 -> 123;
                    case 2 -> 21;
                    case 3 -> 96;
                    default->  71;
                };
        }
        return new String(buffer).intern();
    }
}
