/*
 * Shows a caller-supplied component in a modal dialog with OK and Cancel buttons and reports
 * whether the user confirmed. The constructor stores the context and calls init, which builds both
 * actions, binds Enter and Escape on the content, and makes the window's close box act as Cancel.
 * The content pane is built only on the first setVisible(true), so setPacked must be called before
 * that to have any effect. confirm blocks while the modal dialog is open, then disposes it and
 * returns true only if the OK path cleared the canceled flag.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class StandardDialog extends JDialog {

    protected static final String OK_ACTION_MNEMONIC = decodeStrings(toXorChars(""));

    protected static final String CANCEL_ACTION_MNEMONIC = decodeStrings(toXorChars(""));

    protected static final String OK_ACTION = decodeStrings(toXorChars(""));

    protected static final String CANCEL_ACTION = decodeStrings(toXorChars(""));

    /**
     * Resolves the button labels and mnemonics through StringResource, so it must be set before
     * init builds the actions.
     */
    protected EventContext context;

    protected JComponent content;

    protected Action okAction;

    protected Action cancelAction;

    /**
     * Becomes true once the content pane has been built, so later calls to setVisible(true) reuse
     * the same pane, size and location.
     */
    protected boolean composed;

    /**
     * Read only while the pane is first built; defaults to true in init.
     */
    protected boolean packed;

    /**
     * Starts true, so Escape, Cancel and the close box all count as not confirmed; only onOKAction
     * clears it.
     */
    protected boolean canceled;

    private static final String[] strings = {

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

    };

    public static boolean toggled;

    public StandardDialog(Frame frame, String title, JComponent content, EventContext context) {
        super(frame, title);

        Assert.notNull(context);

        // The context is assigned before init because initOkAction and initCancelAction read it.
        this.context = context;

        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public boolean confirm() {
        // The dialog is modal, so this call returns only after OK, Cancel or closing hides the
        // window; the canceled flag is read after dispose because plain fields keep their values.
        setVisible(true);
        dispose();

        return !isCanceled();
    }

    protected void init(JComponent content) {
        Assert.notNull(content);

        this.content = content;

        // The actions register key bindings on content, so content is assigned first, and they
        // must exist before composeContentPane builds buttons from them.
        initActions();
        initWindowListener();

        composed = false;
        packed = true;
        canceled = true;

        setModal(true);
        // windowClosing runs onCancelAction before this dispose takes place, so the canceled flag
        // is set either way.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {

            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };

        // The mnemonic is the first character of the resolved string, stored as its char code; an
        // empty resource makes charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(strings[4], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));

        // WHEN_IN_FOCUSED_WINDOW makes Enter fire OK while focus is anywhere in the dialog; the
        // input map and the action map are joined by the same key, strings[3].
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), strings[3]);
        content.getActionMap().put(strings[3], okAction);
    }

    protected void onOKAction() {
        JComponent component = getContent();

        // Content that implements Verifiable and reports isCorrect() false keeps the dialog open
        // with canceled still true; any other content is accepted at once.
        if (!(component instanceof Verifiable) || ((Verifiable) component).isCorrect()) {
            // The flag is cleared before hiding, because hiding lets confirm() return and read it.
            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {
        boolean wasToggled = StandardDialog.toggled;
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {

            public void actionPerformed(ActionEvent e) {
                onCancelAction();
            }
        };

        cancelAction.putValue(strings[4], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));

        // Escape is bound the same way, through the key strings[7], so it fires Cancel from
        // anywhere in the window.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), strings[7]);
        content.getActionMap().put(strings[7], cancelAction);
        if (AbstractEvent.counter != 0) {
            StandardDialog.toggled = !wasToggled;
        }
    }

    protected void onCancelAction() {
        // Sets canceled back to true even if OK had cleared it earlier.
        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {
        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                onCancelAction();
            }
        });
    }

    protected JPanel composeContentPane() {
        // The 12-pixel vertical gap separates the content from the button bar.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(content, strings[6]);
        panel.add(createButtonBar(), strings[5]);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    protected JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[1], ""));

        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);

        // Both buttons get one common width, whatever their label lengths.
        UITools.makeSameWidth(okButton, cancelButton);

        panel.add(okButton, strings[0]);
        panel.add(cancelButton);

        return panel;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The pane is built lazily so that subclasses and callers can set packed after
            // construction; when packed is false the dialog keeps whatever size was set on it.
            if (!composed) {
                setContentPane(composeContentPane());
                if (packed) {
                    pack();
                }

                // Centers the dialog over its owner frame.
                setLocationRelativeTo(getOwner());

                composed = true;
            }
        }

        // The call is passed on for both values; hiding is what releases a blocked modal
        // setVisible(true).
        super.setVisible(visible);
    }

    // accessor
    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    private static char[] toXorChars(String s) {
        char[] str = s.toCharArray();
        if (str.length == 1) {
            str[0] ^= 9;
        }
        return str;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key
    private static String decodeStrings(final char[] str) {
        for (int i = 0, strl = str.length; i < strl; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x13;
                }
                break;
                case 1: {
                    key = 0x7b;
                }
                break;
                case 2: {
                    key = 0x36;
                }
                break;
                case 3: {
                    key = 0x1;
                }
                break;
                default: {
                    key = 9;
                }
            }
            str[i] ^= key;
        }
        // intern returns the pooled instance, so equal constants share one String.
        return new String(str).intern();
    }
}
