/*
 * A file chooser for images that shows a preview of the selected file beside the list. The
 * constructor installs an ImageFilter built from the given extensions and description. Because the
 * accept-all filter is removed, this is the only filter offered. A PreviewPanel serves both as the
 * accessory and as a property listener on the chooser, so selection changes reach it and it loads
 * the named file into a label.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageFileChooser extends JFileChooser {

    /**
     * Both defaults are built once at class load by the helpers below and used by the one-argument
     * constructor.
     */
    public static final String[] DEFAULT_EXTENSIONS = new String[]{ xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    public static final String DEFAULT_DESCRIPTION = xorDecode(toXorChars(""));

    public ImageFileChooser(String title, String[] extensions, String description) {
        setDialogTitle(title);

        addChoosableFileFilter(new ImageFileChooser.ImageFilter(extensions, description));
        ImageFileChooser.PreviewPanel preview = new ImageFileChooser.PreviewPanel();
        setAccessory(preview);
        // The panel receives every property change of the chooser and filters by property name
        // itself.
        addPropertyChangeListener(preview);

        setFileSelectionMode(JFileChooser.FILES_ONLY);
        setAcceptAllFileFilterUsed(false);
    }

    public ImageFileChooser(String title) {
        this(title, DEFAULT_EXTENSIONS, DEFAULT_DESCRIPTION);
    }

    /**
     * A one-character input has its single char XORed with the same key that xorDecode uses for
     * indexes past 3.
     */
    private static char[] toXorChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length==1)
            cA[0] ^= '%';
        return cA;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the resulting
     * string.
     */
    private static String xorDecode(char[] cA) {
        switch(5) { case 5:
        for (int i = 0, imax = cA.length; i < imax; i++) {
            switch(i % 5) {
                case 0: cA[i] ^= 'g'; break;
                case 1: cA[i] ^= '\006'; break;
                case 2: cA[i] ^= 'q'; break;
                case 3: cA[i] ^= '%'; break;
                default: cA[i] ^= '%';
            } } }
        return new String(cA).intern();
    }

    /** Accepts directories and the image files with one of the extensions. */
    public static class ImageFilter extends SimpleFileFilter {

        public ImageFilter(String[] extensions, String description) {
            // Arguments are passed in swapped order because the SimpleFileFilter constructor takes
            // the description first.
            super(description, extensions);
        }
    }

    public static class PreviewPanel extends JPanel implements PropertyChangeListener {

        /**
         * Built at class load: the first entry is the BorderLayout constraint for the scroll pane,
         * and the second is the chooser property the preview reacts to.
         */
        private static final String[] texts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
        private final JLabel viewLabel = new JLabel();

        public PreviewPanel() {
            setLayout(new BorderLayout());
            // Preferred size is fixed at 200 by 200; larger images scroll inside the JScrollPane.
            setPreferredSize(new Dimension(200, 200));
            add(new JScrollPane(viewLabel), texts[0]);
        }

        public void propertyChange(PropertyChangeEvent event) {
            String property = event.getPropertyName();
            if (!texts[1].equals(property))
                return;

            // A null new value returns early and leaves the previous icon in place.
            if (event.getNewValue() == null)
                return;

            String filename = event.getNewValue().toString();
            // The value's string form is used as a path. ImageIcon loads it before returning, and
            // an unreadable file gives an icon with no image rather than an exception.
            viewLabel.setIcon(new ImageIcon(filename));
        }

        private static char[] toXorChars(String s) {
            char[] cA = s.toCharArray();
            if (cA.length==1)
                cA[0] ^= 'w';
            return cA;
        }

        /**
         * XORs each char in place with a key chosen by its index modulo 5, then interns the
         * resulting string.
         */
        private static String xorDecode(char[] cA) {
            switch(5) { case 5:
            for (int i = 0, imax = cA.length; i < imax; i++) {
                switch(i % 5) {
                    case 0: cA[i] ^= '\013'; break;
                    case 1: cA[i] ^= '\033'; break;
                    case 2: cA[i] ^= '\r'; break;
                    case 3: cA[i] ^= '.'; break;
                    default: cA[i] ^= 'w';
                } } }
            return new String(cA).intern();
        }
    }
}
