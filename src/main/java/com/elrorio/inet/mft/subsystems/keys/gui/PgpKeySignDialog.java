/*
 * Presents a modal Swing dialog for choosing which secret key ring will sign a given PGP public
 * key, and implements PgpKeySignView so a controller can drive it. The controller fills it through
 * setKey and setSigningKeys, then calls show with a listener. Submit, cancel and window closing
 * are all forwarded to that listener, which can read the choice through getSigningKey and close
 * the dialog with hide. Every visible text comes from a Resources bundle whose keys, like the
 * layout constraints, sit in string tables built when each class loads. The two nested error
 * dialogs reach the enclosing window and bundle through package-level accessors.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.error.ErrorView;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import com.elrorio.util.gui.error.swing.ErrorDialog;
import com.elrorio.util.gui.error.swing.ExceptionDialog;

public class PgpKeySignDialog implements PgpKeySignView {

    /**
     * Applied once in init: 500 pixels wide and 200 high.
     */
    private static final Dimension SIZE = new Dimension(500, 200);
    /**
     * Built once at class initialization by passing each literal through toXorChars and then
     * decodeString. Each of the 18 entries is read only by its index below, in the constructor,
     * the layouts, setupStrokes and initI18n, so reordering the table silently swaps keys and
     * constraints.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};
    public static int guard = 0;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel signingKeysLabel;
    /**
     * Raw combo box holding PGPSecretKeyRing objects directly; getSigningKey casts the selection
     * back, so only rings may be added.
     */
    private final JComboBox signingKeysBox;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Null until show is called; the button and window handlers dereference it.
     */
    private PgpKeySignView.Listener listener;

    public PgpKeySignDialog(Component owner) {
        int guard = PgpKeySignDialog.guard;
        // All components are created before init, because init builds the panels and key strokes
        // around these final fields.
        resources = new Resources(strings[3]);
        dialog = UITools.createDialog(owner);
        panelDescriptionLabel = new JLabel();
        signingKeysLabel = new JLabel();
        signingKeysBox = new JComboBox();
        submitButton = new JButton();
        cancelButton = new JButton();
        init();
        if (guard != 0) {
            AbstractEvent.guard++;
        }
    }

    @Override
    public void show(PgpKeySignView.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is modal, so this call blocks until hide disposes it. The listener is
        // therefore stored first, since handlers that run during the modal loop use it.
        dialog.setVisible(true);
    }

    @Override
    public void hide() {
        // Disposing releases the window and returns control to the blocked show call.
        dialog.dispose();
    }

    @Override
    public void setKey(PGPPublicKey key) {
        // Only the first user ID is used, so the key must carry at least one, unlike the renderer,
        // which falls back to an empty string. The ID is passed through prepareHTML before it is
        // formatted into the description message.
        String userID = key.getUserIDs().next().toString();
        panelDescriptionLabel.setText(resources.getString(strings[14],
                resources.prepareHTML(userID)));
    }

    @Override
    public void setSigningKeys(Collection<PGPSecretKeyRing> signingKeys) {
        int guard = PgpKeySignDialog.guard;
        // Clearing first makes repeated calls replace the list rather than append to it; an empty
        // collection leaves the box empty.
        signingKeysBox.removeAllItems();
        for (PGPSecretKeyRing key : signingKeys) {
            signingKeysBox.addItem(key);

            if (guard != 0) {
                break;
            }
        }
    }

    @Override
    public PGPSecretKeyRing getSigningKey() {
        // Returns null when the box is empty or nothing is selected.
        return (PGPSecretKeyRing) signingKeysBox.getSelectedItem();
    }

    @Override
    public ErrorView getNoKeysErrorView() {
        // Each call builds a new dialog owned by this window and bound to this instance for its
        // texts.
        return new PgpKeySignDialog.NoKeysErrorDialog(this);
    }

    @Override
    public ExceptionView getExceptionView() {
        return new PgpKeySignDialog.SigningKeyExceptionDialog(this);
    }

    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    public void windowClosing() {
        // Reached from the window listener because the default close operation does nothing, so
        // closing acts like Cancel and the window stays open until hide is called.
        cancelButtonActionPerformed();
    }

    private void init() {
        // The content pane must be in place before setupStrokes, which registers its bindings on
        // it.
        dialog.setContentPane(createContentPane());
        // Closing is left to the listener through windowClosing instead of disposing the window
        // directly.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                PgpKeySignDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null reference centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }

    private JComponent createContentPane() {
        JPanel mpanel = new JPanel(new BorderLayout(0, 0));
        // Description, data and button panels go into the three BorderLayout positions named by
        // table entries 15, 17 and 16.
        mpanel.add(createDescriptionPanel(), strings[15]);
        mpanel.add(createDataPanel(), strings[17]);
        mpanel.add(createButtonBar(), strings[16]);
        return mpanel;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned with 12-pixel gaps on a white band separated by the bottom etched border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[0],
                strings[1]));
        panel.add(signingKeysLabel);
        // The renderer replaces each ring's default text with its user ID.
        signingKeysBox.setRenderer(new PgpKeySignDialog.PGPSecretKeyRingListCellRenderer());
        panel.add(signingKeysBox);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // Shares layout constraints with the data panel but passes an empty string as its third
        // constraint.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[6],
                ""));
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        // Both buttons get the same component constraint from entry 7.
        panel.add(submitButton, strings[7]);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton, strings[7]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupStrokes() {
        // Enter and Escape are bound on the content pane under action names from entries 5 and 4.
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, strings[5], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, strings[4], submitButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[12]));
        signingKeysLabel.setText(resources.getString(strings[8]));
        submitButton.setText(resources.getString(strings[13]));
        submitButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[10]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));
        // Runs after both button texts are set.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Gives the error dialogs of this package access to the owner window.
    static JDialog accessDialog(PgpKeySignDialog signDialog) {
        return signDialog.dialog;
    }

    // Gives the error dialogs of this package access to the localized texts.
    static Resources accessResources(PgpKeySignDialog signDialog) {
        return signDialog.resources;
    }

    // Applies the extra XOR used for one-character entries of the string table.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only single-character input gets this extra step; input of any other length is
            // returned unchanged. A single character is XORed twice in total: with 50 here and
            // with 122 in decodeString at index 0.
            chars[0] ^= 50;
        }
        return chars;
    }

    // Decodes an entry of the XOR-obfuscated string table.
    private static String decodeString(char[] chars) {
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            // The key cycles with period five by position; for example, index 7 gives 7 % 5 = 2
            // and is XORed with 30. The array is changed in place before it becomes a string.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 122;
                    break;
                case 1:
                    chars[i] ^= 73;
                    break;
                case 2:
                    chars[i] ^= 30;
                    break;
                case 3:
                    chars[i] ^= 111;
                    break;
                default:
                    chars[i] ^= 50;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /** Shows a secret key ring by the user id of its key. */
    static class PGPSecretKeyRingListCellRenderer extends javax.swing.DefaultListCellRenderer {

        public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // Values that are not rings, such as the null passed for an empty selection, reach the
            // default renderer unchanged.
            if (value instanceof PGPSecretKeyRing) {
                java.util.Iterator ids = ((PGPSecretKeyRing) value).getSecretKey().getUserIDs();
                value = ids.hasNext() ? ids.next() : "";
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }


    /**
     * A non-static inner class: the owner window comes from the parent argument, but the texts
     * come from the enclosing instance. These are the same object when the dialog is built by
     * getNoKeysErrorView.
     */
    public class NoKeysErrorDialog extends ErrorDialog {
    	    /**
    	     * Two bundle keys, the first for the message and the second for the title, built at
    	     * class initialization by this class's own helpers.
    	     */
    	    private static final String[] strings = {decodeString(toXorChars("")),
    	            decodeString(toXorChars(""))};

    	    public NoKeysErrorDialog(PgpKeySignDialog parent) {
    	        super(PgpKeySignDialog.accessDialog(parent));
    	    }

    	    @Override
    	    protected String getMessage() {
    	        return PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[0]);
    	    }

    	    @Override
    	    protected String getTitle() {
    	        return PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[1]);
    	    }

    	    // Applies the extra XOR used for one-character entries of the string table.
    	    private static char[] toXorChars(String str) {
    	        char[] chars = str.toCharArray();
    	        if (chars.length == 1) {
    	            // Uses its own constants, so these entries cannot be moved into the outer
    	            // table.
    	            chars[0] ^= 104;
    	        }
    	        return chars;
    	    }

    	    // Decodes an entry of the XOR-obfuscated string table.
    	    private static String decodeString(char[] chars) {
    	        final int length = chars.length;
    	        for (int i = 0; i < length; i++) {
    	            // Same five-step cycle as the outer class with different values; index 3, for
    	            // example, is XORed with 24.
    	            switch (i % 5) {
    	                case 0:
    	                    chars[i] ^= 68;
    	                    break;
    	                case 1:
    	                    chars[i] ^= 66;
    	                    break;
    	                case 2:
    	                    chars[i] ^= 10;
    	                    break;
    	                case 3:
    	                    chars[i] ^= 24;
    	                    break;
    	                default:
    	                    chars[i] ^= 104;
    	            }
    	        }
    	        return new String(chars).intern();
    	    }
    	}

    /**
     * Like NoKeysErrorDialog, this takes its owner from the parent argument and its texts from the
     * enclosing instance.
     */
    public class SigningKeyExceptionDialog extends ExceptionDialog {
    	    /**
    	     * Six bundle keys: entries 0 and 1 are the detail toggle labels, 2 to 4 are message,
    	     * close button and title, and 5 is the close mnemonic.
    	     */
    	    private static final String[] strings = {decodeString(toXorChars("")),
    	            decodeString(toXorChars("")),
    	            decodeString(toXorChars("")),
    	            decodeString(toXorChars("")),
    	            decodeString(toXorChars("")),
    	            decodeString(toXorChars(""))};

    	    public SigningKeyExceptionDialog(PgpKeySignDialog parent) {
    	        super(PgpKeySignDialog.accessDialog(parent));
    	    }

    	    @Override
    	    protected void initI18n() {
    	        // The dialog, messageLabel and closeButton fields are inherited from
    	        // ExceptionDialog, which calls this hook.
    	        dialog.setTitle(PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[4]));
    	        messageLabel.setText(PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[2]));
    	        closeButton.setText(PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[3]));
    	        closeButton.setMnemonic(PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getChar(strings[5]));
    	    }

    	    @Override
    	    protected String getHideDetailsText() {
    	        // Returned to ExceptionDialog for the toggle that collapses the details, and
    	        // paired with getShowDetailsText below.
    	        return PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[0]);
    	    }

    	    @Override
    	    protected String getShowDetailsText() {
    	        return PgpKeySignDialog.accessResources(PgpKeySignDialog.this).getString(strings[1]);
    	    }

    	    // Applies the extra XOR used for one-character entries of the string table.
    	    private static char[] toXorChars(String str) {
    	        char[] chars = str.toCharArray();
    	        if (chars.length == 1) {
    	            // Like the other two copies, this applies only to single-character input, with
    	            // this class's own constant.
    	            chars[0] ^= 125;
    	        }
    	        return chars;
    	    }

    	    // Decodes an entry of the XOR-obfuscated string table.
    	    private static String decodeString(char[] chars) {
    	        final int length = chars.length;
    	        for (int i = 0; i < length; i++) {
    	            // Index 4 of each cycle uses 125, the same value as the single-character step
    	            // above.
    	            switch (i % 5) {
    	                case 0:
    	                    chars[i] ^= 93;
    	                    break;
    	                case 1:
    	                    chars[i] ^= 63;
    	                    break;
    	                case 2:
    	                    chars[i] ^= 117;
    	                    break;
    	                case 3:
    	                    chars[i] ^= 35;
    	                    break;
    	                default:
    	                    chars[i] ^= 125;
    	            }
    	        }
    	        return new String(chars).intern();
    	    }
    	}
}
