/*
 * Shows a modal Swing dialog that lists string values, lets the user pick one, and reports either
 * the choice or a cancel to a VariableView.Listener. The constructor builds the whole component
 * tree once through initComponents: description, list and button panels, the submit and cancel
 * actions, then the texts from a Resources bundle. Callers fill the list with setVariables and
 * then call show with a listener. The submit button, its stroke and a list double-click lead to
 * onSubmit, while the cancel button, its stroke and the window's close box lead to onCancel. The
 * bundle name, resource keys and layout constraints all come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class VariableDialog implements VariableView {

                                /**
                                 * Built once when the class loads, with each entry passed through
                                 * toChars and then decode; the rest of the class reads entries
                                 * only by index, 0 through 14.
                                 */
                                private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
                                                                decode(toChars("")),
                                                                decode(toChars("")), decode(toChars("")),
                                                                decode(toChars("")), decode(toChars("")),
                                                                decode(toChars("")), decode(toChars("")),
                                                                decode(toChars("")), decode(toChars("")),
                                                                decode(toChars("")),
                                                                decode(toChars("")), decode(toChars(""))};

                                /**
                                 * initComponents applies this fixed size directly and never calls
                                 * pack, so the panels must fit into 300 by 300 pixels.
                                 */
                                private static final Dimension SIZE = new Dimension(300, 300);

                                /**
                                 * Class-wide and mutable: the constructor reads it to decide
                                 * whether to bump AbstractEvent.counter, and
                                 * VisualVariablePresenter may flip it after a dialog closes.
                                 */
                                public static boolean flag;

                                /**
                                 * The bundle is named by table entry 12, and initComponentsI18n
                                 * reads the title, the description, both button texts and both
                                 * mnemonics from it.
                                 */
                                private final Resources resources = new Resources(strings[12]);

                                private final JLabel panelDescriptionLabel = new JLabel();
                                private final JList list = new JList();
                                /**
                                 * Each instance owns one JDialog created with no owner window;
                                 * hide disposes it rather than just making it invisible.
                                 */
                                private final JDialog dialog = new JDialog();
                                private final JButton submitButton = new JButton();
                                private final JButton cancelButton = new JButton();

                                /**
                                 * Set by show and read by the submit and cancel handlers, so it
                                 * stays null until the first show and those handlers depend on
                                 * show having run.
                                 */
                                private Listener listener;

                                /**
                                 * All components are built eagerly here, so setVariables can be
                                 * called before show.
                                 */
                                public VariableDialog() {
                                                                boolean flag = VariableDialog.flag;
                                                                initComponents();
                                                                // When the static flag is set at construction time,
                                                                // each new dialog adds one to AbstractEvent.counter
                                                                // after its components are built.
                                                                if (flag) {
                                                                                int count = AbstractEvent.counter;
                                                                                count++;
                                                                                AbstractEvent.counter = count;
                                                                }
                                               
                                }

                                /**
                                 * Because the dialog is modal, this call does not return until the
                                 * dialog is disposed, so the listener's callbacks run while show
                                 * is still on the stack.
                                 */
                                public void show(Listener listener) {

                    Assert.notNull(listener);

                    // Stored before showing, because the handlers need it during the blocking
                    // setVisible call.
                    this.listener = listener;

                    dialog.setVisible(true);
                               
                }

                                public void hide() {

                                                                // Disposing releases the window's native resources
                                                                // and, for this modal dialog, lets the pending show
                                                                // call return.
                                                                dialog.dispose();

                }

                                /**
                                 * The new model reads straight from the given array without
                                 * copying it, so later writes to that array are seen on the next
                                 * read; a null array fails on the first length lookup.
                                 */
                                public void setVariables(String... values) {
                                                                list.setModel(new AbstractListModel() {

                                                    public int getSize() {
                                                                                return values.length;
                                                                }

                                                                                public Object getElementAt(int i) {
                                                                                return values[i];
                                                                }
                                                                });
                                                                // Preselecting the first value lets submit work
                                                                // without a click; an empty array leaves nothing
                                                                // selected, and submit then does nothing.
                                                                if (values.length > 0) {
                               


                                                                                    list.setSelectedIndex(0);
                               
                }
                
                }

                                /**
                                 * Sends the string form of the selected value to the listener; it
                                 * is reached from the submit button, its stroke and a list
                                 * double-click.
                                 */
                                private void submitButtonActionPerformed() {
                                                                Object type = list.getSelectedValue();
                               



                                                                // With no selection, as after an empty setVariables,
                                                                // the call ends silently and the dialog stays open.
                                                                if (type == null) {


                                                                                    return;
                               
                }
                               
                                                                // The dialog is not closed here; closing is left to
                                                                // the listener, and VisualVariablePresenter does it
                                                                // by calling hide.
                                                                listener.onSubmit(this, type.toString());
                
                }

                                private void cancelButtonActionPerformed() {
                               
                                                                // Like submit, this only notifies, so the listener
                                                                // decides whether the dialog goes away.
                                                                listener.onCancel(this);
                
                }

                                private void windowClosing() {
                               
                                                                // The close box is routed here because the default
                                                                // close operation does nothing, so closing the
                                                                // window acts exactly like cancel.
                                                                cancelButtonActionPerformed();
                               
                }

                                private void listMouseClicked(MouseEvent e) {
                               
                                                                // Any count of two or more submits, so a triple
                                                                // click also submits whatever item is selected at
                                                                // that moment.
                                                                if (e.getClickCount() >= 2) {
                               


                                                                                    submitButtonActionPerformed();
                               
                }
                               
                }

                                /**
                                 * The order matters: setupStrokes needs the installed content pane
                                 * and the buttons' actions, and the texts come last because
                                 * setAction resets a button's text from its action, which here has
                                 * no name.
                                 */
                                private void initComponents() {
                                               
                                                                dialog.setContentPane(createContentPane());
                                               
                                                                // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the
                                                                // close box alone never closes the dialog, and the
                                                                // window listener below turns it into a cancel.
                                                                dialog.setDefaultCloseOperation(0);
                                               
                                                                dialog.addWindowListener(new WindowAdapter() {

                                                    public void windowClosing(WindowEvent windowevent) {
                                                                                VariableDialog.this.windowClosing();
                                                                }
                                                                });
                                                                // Modal mode is what makes show block until hide
                                                                // disposes the dialog.
                                                                dialog.setModal(true);
                                                                dialog.setSize(SIZE);
                                                                // Passing null centers the dialog on the screen, and
                                                                // this runs after setSize because placement uses the
                                                                // dialog's current size.
                                                                dialog.setLocationRelativeTo(null);
                                                                setupStrokes();

                initComponentsI18n();

                }

                                /**
                                 * Stacks the description, list and button panels in a
                                 * BorderLayout, placing each one by a constraint taken from the
                                 * string table.
                                 */
                                private javax.swing.JComponent createContentPane() {

                                                                Object object = new JPanel(new BorderLayout(0, 0));

                    ((JPanel) (object)).add(createDescriptionPanel(), strings[1]);

                    ((JPanel) (object)).add(createDataPanel(), strings[2]);

                    ((JPanel) (object)).add(createButtonBar(), strings[0]);
                       



                                                                return ((javax.swing.JComponent) (object));

                }

                                private javax.swing.JPanel createDescriptionPanel() {

                                                                // Alignment 0 is FlowLayout.LEFT, with 12-pixel
                                                                // horizontal and vertical gaps around the
                                                                // description label.
                                                                Object object = new JPanel(new FlowLayout(0, 12, 12));

                                                                ((JPanel) (object)).setBackground(Color.WHITE);
                                                                ((JPanel) (object)).add(panelDescriptionLabel);
                                               
                                                                ((javax.swing.JPanel) (object)).setBorder(new ButtomEtchedBorder());
                                                                return ((javax.swing.JPanel) (object));
                                               
                }

                                private javax.swing.JPanel createDataPanel() {

                                                                Object object = new JPanel(new BorderLayout(0, 0));

                                                                // 0 is ListSelectionModel.SINGLE_SELECTION, so
                                                                // getSelectedValue yields at most one value to
                                                                // submit.
                                                                list.setSelectionMode(0);
                                                                // Clicks on the list are passed to listMouseClicked,
                                                                // which submits only on a double-click.
                                                                list.addMouseListener(new MouseAdapter() {

                                                    public void mouseClicked(MouseEvent mouseevent) {
                                                                                listMouseClicked(mouseevent);
                                                                }
                                                                });

                                                                ((JPanel) (object)).add(new JScrollPane(list), strings[2]);
                                               
                                                                ((javax.swing.JPanel) (object)).setBorder(UITools.createDataBorder());
                                                                return ((javax.swing.JPanel) (object));
                                               
                }

                                private javax.swing.JPanel createButtonBar() {

                                                                // MigLayout takes layout, column and row constraints
                                                                // in that order; the first two come from the string
                                                                // table, and rows get an empty constraint.
                                                                Object object = new JPanel(new MigLayout(strings[5], strings[3],
                                                                                    ""));

                                                                // These actions carry no name, so the button text
                                                                // comes only from initComponentsI18n, which runs
                                                                // later.
                                                                submitButton.setAction(new AbstractAction() {

                                                    public void actionPerformed(ActionEvent actionevent) {
                                                                                submitButtonActionPerformed();
                                                                }
                                                                });
                                                                ((JPanel) (object)).add(submitButton, strings[4]);

                                                                cancelButton.setAction(new AbstractAction() {

                                                    public void actionPerformed(ActionEvent actionevent) {
                                                                                cancelButtonActionPerformed();
                                                                }
                                                                });
                                                                ((JPanel) (object)).add(cancelButton);
                                               
                                                                ((javax.swing.JPanel) (object)).setBorder(UITools.createRecommendedBorder());
                                                                return ((javax.swing.JPanel) (object));
                                               
                }

                                /**
                                 * Binds the submit and cancel actions to strokes on the content
                                 * pane; it needs the content pane installed and both actions set,
                                 * which initComponents guarantees by calling it after
                                 * createContentPane.
                                 */
                                private void setupStrokes() {
                                               
                                                                UITools.setupStroke(
                                                                                                    (javax.swing.JComponent) dialog.getContentPane(), 10, strings[14],
                                                                                                    submitButton.getAction());

                UITools.setupStroke(
                                                                                                    (javax.swing.JComponent) dialog.getContentPane(), 27, strings[13],
                                                                                                    cancelButton.getAction());
                                               
                }

                                /**
                                 * Every visible text and both mnemonics come from the bundle,
                                 * looked up under keys taken from the string table.
                                 */
                                private void initComponentsI18n() {
                                               
                                                                dialog.setTitle(resources.getString(strings[8]));
                                               
                                                                panelDescriptionLabel.setText(resources.getString(strings[7]));
                                               
                                                                submitButton.setText(resources.getString(strings[6]));

                submitButton.setMnemonic(resources.getChar(strings[11]));
               
                                                                cancelButton.setText(resources.getString(strings[9]));

                cancelButton.setMnemonic(resources.getChar(strings[10]));

                // Called after both texts are set, so it sees the final labels.
                UITools.makeSameWidth(submitButton, cancelButton);
                
                }

                                /**
                                 * A one-character input is XORed with 0x60 before decode applies
                                 * its key, so that character ends up XORed with 0x60 ^ 49 = 0x51
                                 * in total; empty or longer input passes through unchanged.
                                 */
                                private static char[] toChars(String s) {
                                                                // toCharArray returns a fresh array, so the in-place
                                                                // XOR here and in decode never touches the source
                                                                // string.
                                                                char[] chars = s.toCharArray();
                                                                if (chars.length == 1) {
                                                                                chars[0] ^= 0x60;
                                                                }
                                                                return chars;
                                }

                                // Decodes an entry of the string table with a repeating five-value XOR key.
                                private static String decode(char[] chars) {
                                                                for (int i = 0; i < chars.length; i++) {
                                                                                int key;
                                                                                // The key position is i % 5, so index 7 gives 7 % 5
                                                                                // = 2 and key 22, while index 10 wraps to 0 and key
                                                                                // 49; positions 0 and 1 share the value 49.
                                                                                switch (i % 5) {
                                                                                                case 0:
                                                                                                                key = 49;
                                                                                                                break;
                                                                                                case 1:
                                                                                                                key = 49;
                                                                                                                break;
                                                                                                case 2:
                                                                                                                key = 22;
                                                                                                                break;
                                                                                                case 3:
                                                                                                                key = 89;
                                                                                                                break;
                                                                                                default:
                                                                                                                key = 96;
                                                                                                                break;
                                                                                }
                                                                                chars[i] = (char) (chars[i] ^ key);
                                                                }
                                                                // intern returns the pooled instance, so equal table
                                                                // entries are the same String object.
                                                                return new String(chars).intern();
                                }
}
