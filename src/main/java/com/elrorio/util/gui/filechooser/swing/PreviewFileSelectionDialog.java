/*
 * Wraps a JFileChooser that accepts only files, offers no accept-all filter and shows a preview
 * accessory beside the list. The constructor checks the preview and calls init, which attaches the
 * preview's component and registers this object as a property listener on the chooser. Whenever
 * the chooser fires a change to the watched property with a non-null value, that value's string
 * form goes to the preview. show runs the chooser modally and reports the choice to the listener.
 */
package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;
import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PreviewFileSelectionDialog implements FileSelectionView, PropertyChangeListener {

    /**
     * Property name that propertyChange compares against; events with any other name never reach
     * the preview.
     */
    private static final String filePropertyName = decode(toChars(""));

    public static boolean flag;

    protected final Component parent;
    protected final JFileChooser chooser;

    private final PreviewFileSelectionDialog.Preview preview;

    public PreviewFileSelectionDialog(Component parent) {
        // Defaults to the image-previewing panel.
        this(parent, new PreviewFileSelectionDialog.ImagePanel());
    }

    public PreviewFileSelectionDialog(Component parent, PreviewFileSelectionDialog.Preview preview) {
        boolean current = PreviewFileSelectionDialog.flag;
        this.parent = parent;
        this.chooser = new JFileChooser();

        // Fails on a null preview before init can call asJComponent on it.
        Assert.notNull(preview);

        // Must be assigned before init, which reads it.
        this.preview = preview;

        init();

        if (AbstractEvent.counter != 0) {
            PreviewFileSelectionDialog.flag = !current;
        }
    }

    public void show(FileSelectionView.Listener listener) {
        // Blocks until the chooser closes. Any result other than approve, such as cancel, an error
        // or closing the window, is reported as onCancel.
        int flag = chooser.showDialog(parent, null);

        if (flag != JFileChooser.APPROVE_OPTION) {
            listener.onCancel(this);
            return;
        }

        listener.onSelect(this, chooser.getSelectedFile());
    }

    /**
     * Empty because showDialog closes the chooser before show returns.
     */
    public void hide() {
    }

    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();

        if (!filePropertyName.equals(name))
            return;

        Object o = e.getNewValue();

        // A null new value, as when nothing is selected, leaves the current preview unchanged.
        if (o == null)
            return;

        String file = o.toString();

        preview.setFile(file);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned.
     */
    protected void init() {
        boolean current = PreviewFileSelectionDialog.flag;
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the accept-all filter removed, the chooser offers only the filters that are added
        // to it.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setAccessory(preview.asJComponent());
        chooser.addPropertyChangeListener(this);
        if (current) {
            AbstractEvent.counter++;
        }
    }

    // First step of decoding the stored string: single characters get an extra XOR.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Shows a preview of the file selected in the chooser. */
    public interface Preview {
        JComponent asJComponent();

        void setFile(String file);
    }

    /**
     * Shows the chosen file as an icon inside a scrolling label.
     */
    public static class ImagePanel implements PreviewFileSelectionDialog.Preview {

        private final JPanel panel = new JPanel();
        private final JLabel viewLabel = new JLabel();

        /**
         * BorderLayout constraint used to place the scroll pane in the panel.
         */
        private static final String viewConstraint = decode(toChars(""));

        public ImagePanel() {
            init();
        }

        public JComponent asJComponent() {
            return panel;
        }

        public void setFile(String file) {
            // Each call builds a new ImageIcon from the path, so the file is loaded again for
            // every change of selection.
            viewLabel.setIcon(new ImageIcon(file));
        }

        private void init() {
            panel.setLayout(new BorderLayout());

            // Fixes the accessory's preferred size at 200x200; images larger than that scroll
            // inside it.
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
}
