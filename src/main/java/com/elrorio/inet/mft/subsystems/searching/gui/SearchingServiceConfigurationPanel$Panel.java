package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class SearchingServiceConfigurationPanel$Panel extends JPanel implements Identifiable, TreeItem {

    final SearchingServiceConfigurationPanel outer;

    SearchingServiceConfigurationPanel$Panel(SearchingServiceConfigurationPanel outerInstance) {
        super();
        this.outer = outerInstance;
    }

    public String getId() {
        return SearchingServiceConfigurationPanel.accessResources(this.outer).getString(strings);
    }

    public String getText() {
        return SearchingServiceConfigurationPanel.accessResources(this.outer).getString(strings);
    }

    public Icon getIcon() {
        return SearchingServiceConfigurationPanel.accessIcon();
    }

    private static final String strings = decodeString(decodeChars(""));

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    private static String decodeString(char[] decodedChars) {
        for (int i = 0; i < decodedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 107;
                    break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }
}
