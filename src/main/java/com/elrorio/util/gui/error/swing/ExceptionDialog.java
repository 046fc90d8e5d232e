/*
 * Shows a modal Swing error dialog with an icon label and a stack-trace area that can be expanded
 * or collapsed. The constructor creates every component and then calls init, which builds the
 * content pane, window handling and key bindings in one pass. show stores the listener, lets the
 * subclass set its texts, starts collapsed and blocks while the modal dialog is open. Button
 * clicks and window closing go only to the listener, which decides whether to call hide,
 * showDetails or hideDetails. Subclasses supply the localized texts.
 */
package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public abstract class ExceptionDialog implements ExceptionView {

    /**
     * Strings for the icon resource path, layout constraints and key-binding names, built once
     * when the class loads.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public static boolean flag;

    protected final JDialog dialog;
    protected final JLabel messageLabel;
    protected final JTextArea detailsArea;
    protected final JScrollPane detailsPane;
    protected final JButton closeButton;
    protected final JButton detailsButton;
    protected final JPanel detailsPanel;
    protected final JPanel southPanel;
    /**
     * Kept in step with the details panel's visibility by showDetails and hideDetails only.
     */
    protected boolean detailsVisible;

    /**
     * Stays null until show runs, so the button and window callbacks rely on show having been
     * called first.
     */
    protected ExceptionView.Listener listener;

    /**
     * Every final component is created before init, because init lays them out and wires them. The
     * label starts with only the icon.
     */
    public ExceptionDialog(Component parent, Icon icon) {
        boolean current = ExceptionDialog.flag;
        dialog = UITools.createDialog(parent);

        messageLabel = new JLabel(icon);
        detailsArea = new JTextArea();
        detailsPane = new JScrollPane(detailsArea);
        closeButton = new JButton();
        detailsButton = new JButton();
        detailsPanel = new JPanel();
        southPanel = new JPanel();

        // Runs last, after all final fields are assigned, since it adds each of them to the
        // layout.
        init();

        if (current) {
            AbstractEvent.counter++;
        }
    }

    public ExceptionDialog(Component parent) {
        // Uses the class resource named by the first table entry as the default icon.
        this(parent, new ImageIcon(ExceptionDialog.class.getResource(strings[0]), ""));
    }

    /**
     * Re-running initI18n and hideDetails on each call sets the texts again and makes every
     * showing start collapsed. For a modal dialog, setVisible(true) does not return until hide
     * disposes the window.
     */
    public void show(ExceptionView.Listener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        initI18n();

        hideDetails();
        dialog.setVisible(true);
    }

    /**
     * Disposing the window ends the blocking setVisible call made in show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * printStackTrace writes the whole trace, including any causes, and that text replaces the
     * area's contents.
     */
    public void setException(Throwable t) {
        detailsArea.setCaretPosition(0);
        detailsArea.setText(getStackTrace(t));
    }

    public boolean detailsVisible() {
        return detailsVisible;
    }

    /**
     * The area's width follows the current dialog width minus 30, but is never below 400. A
     * 500-wide dialog gives 470x200, and a 350-wide one gives 400x200. The pack then grows the
     * window and it is recentred on the screen.
     */
    public void showDetails() {
        boolean current = ExceptionDialog.flag;
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));
        detailsPanel.setVisible(true);
        detailsButton.setText(getHideDetailsText());
        detailsVisible = true;
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        if (AbstractEvent.counter != 0) {
            ExceptionDialog.flag = !current;
        }
    }

    /**
     * Packing after hiding the panel shrinks the window back, and it is then recentred on the
     * screen.
     */
    public void hideDetails() {
        detailsPanel.setVisible(false);
        detailsButton.setText(getShowDetailsText());
        detailsVisible = false;
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    /**
     * Sends the window's close box through the same listener path as the Close button.
     */
    public void windowClosing() {
        closeButtonActionPerformed();
    }

    public void closeButtonActionPerformed() {
        listener.onClose(this);
    }

    public void detailsButtonActionPerformed() {
        listener.onDetails(this);
    }

    /**
     * Called on every show, before hideDetails reads the button texts.
     */
    protected abstract void initI18n();

    protected abstract String getHideDetailsText();

    protected abstract String getShowDetailsText();

    /**
     * Protected so that subclasses can format the details text differently.
     */
    protected String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));

        return sw.toString();
    }

    /**
     * The key bindings are installed on the content pane, so setupStrokes must run after
     * setContentPane.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        // Stops the window closing on its own, so only a listener call to hide closes it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                ExceptionDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        // Not resizable, so the size comes only from pack in showDetails and hideDetails.
        dialog.setResizable(false);

        // Runs before the dialog is first shown, which setUndecorated requires.
        decorateDialog();

        setupStrokes();
    }

    private JComponent createContentPane() {
        // The message panel and the south panel are placed with constraints from the string table.
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createDataPanel(), strings[9]);

        initSouthPanel();

        contentPanel.add(southPanel, strings[10]);

        return contentPanel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));
        // The button bar sits above the details panel within the south panel, using the string
        // table's constraints.
        southPanel.add(createButtonBar(), strings[9]);

        initDetailsPanel();

        southPanel.add(detailsPanel, strings[10]);

        // An empty 430-wide container keeps the south panel, and so the packed dialog, at least
        // that wide even when the details are hidden.
        Container filler = new Container();

        filler.setMinimumSize(new Dimension(430, 0));
        filler.setPreferredSize(new Dimension(430, 0));

        southPanel.add(filler, strings[11]);
    }

    private JPanel createButtonBar() {
        // Both buttons forward their clicks to the public handler methods, so subclasses can
        // override the handlers.
        JPanel panel = new JPanel(new MigLayout(strings[3], strings[4], ""));

        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });
        panel.add(closeButton, strings[5]);

        detailsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                detailsButtonActionPerformed();
            }
        });
        panel.add(detailsButton, strings[6]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(strings[3], strings[2], ""));

        // Read-only, so the trace can be selected and copied but not edited.
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, strings[1]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the content pane through UITools, passing the close button's
        // Action for both keys.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[8], closeButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[7], closeButton.getAction());
    }

    private void decorateDialog() {
        // Only when default look-and-feel decoration is on and the look and feel supports it does
        // the root pane paint an error-style frame in place of the native one.
        if (JDialog.isDefaultLookAndFeelDecorated()) {
            if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
                dialog.setUndecorated(true);
                SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
            }
        }
    }

    // First step of decoding the stored strings: single characters get an extra XOR.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
