package com.elrorio.util.gui.filechooser.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PreviewFileSelectionDialog$ImagePanel implements PreviewFileSelectionDialog$Preview {

    private final JPanel panel = new JPanel();
    private final JLabel viewLabel = new JLabel();

    private static final String viewConstraint = decode(toChars(""));

    public PreviewFileSelectionDialog$ImagePanel() {
        init();
    }

    public JComponent asJComponent() {
        return panel;
    }

    public void setFile(String file) {
        viewLabel.setIcon(new ImageIcon(file));
    }

    private void init() {
        panel.setLayout(new BorderLayout());

        panel.setPreferredSize(new Dimension(200, 200));
        panel.add(new JScrollPane(viewLabel), viewConstraint);
    }

    // First step of decoding the stored string: single characters get an extra XOR.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
