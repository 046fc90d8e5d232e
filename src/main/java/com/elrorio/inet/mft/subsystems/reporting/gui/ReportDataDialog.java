/*
 * Modal Swing dialog that shows formatted report text read-only and forwards cancel, print and
 * window-close actions to a Listener given in show. The constructor creates the components, then
 * init builds the layout, routes window closing, binds the Escape key and applies localized texts
 * from Resources. setData sets the content type before the text. The two error methods show an
 * exception against the dialog's parent; the format-error path then notifies the listener it is
 * handed. hide disposes the window.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class ReportDataDialog implements ReportDataView {

  /**
   * Fixed size; init centers the dialog on the screen because the location is set relative to
   * null.
   */
  private static final Dimension SIZE = new Dimension(720, 590);

  private final Resources resources;
  private final JDialog dialog;
  private final JTextPane dataPane;
  private final JButton cancelButton;
  private final JButton printButton;

  /**
   * Assigned only in show; the button and close handlers call it directly, so show must come
   * before any of them fire.
   */
  private Listener listener;

  public ReportDataDialog(Component parent) {
    this.resources = new Resources(str[13]);
    this.dialog = UITools.createDialog(parent);
    this.dataPane = new JTextPane();
    this.cancelButton = new JButton();
    this.printButton = new JButton();

    init();
  }

  /**
   * The listener is stored before setVisible because on a modal dialog that call blocks until the
   * dialog is hidden.
   */
  public void show(Listener listener) {
    Assert.notNull(listener);
    this.listener = listener;
    dialog.setVisible(true);
  }

  public void hide() {
    // Disposing the modal dialog also lets the blocked show call return.
    dialog.dispose();
  }

  public void setData(String contentType, String data) {
    // The content type must come first: changing it replaces the pane's editor kit and document,
    // which would discard text set before it.
    dataPane.setContentType(contentType);
    dataPane.setText(data);
  }

  public Printable asPrintable() {
    // Printing renders the read-only text pane, not the whole dialog.
    return new PrintableComponent(dataPane);
  }

  public void showPrintError(Exception e) {
    ExceptionPresenter.show(dialog.getParent(), resources.getString(str[8]), e);
  }

  public void showFormatError(Exception e, Listener listener) {
    ExceptionPresenter.show(dialog.getParent(), resources.getString(str[12]), e);
    // The listener given here, not the one from show, is told once the error has been shown.
    listener.onFormatErrorShown(this);
  }

  private void init() {
    dialog.setContentPane(createContentPane());
    // The default close is disabled so that closing the window goes through windowClosing to the
    // cancel path, leaving the listener to decide whether to hide.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        ReportDataDialog.this.windowClosing();
      }
    });
    dialog.setModal(true);
    dialog.setSize(SIZE);
    dialog.setLocationRelativeTo(null);
    // Runs after the content pane is set, since initStrokes casts that pane to JComponent.
    initStrokes();
    initI18n();
  }

  private Container createContentPane() {
    JPanel contentPane = new JPanel(new BorderLayout(0, 0));
    // The str entries here are BorderLayout constraint strings.
    contentPane.add(createDataPanel(), str[1]);
    contentPane.add(createButtonBar(), str[0]);
    return contentPane;
  }

  private Component createDataPanel() {
    JPanel dataPanel = new JPanel(new BorderLayout(0, 0));

    dataPane.setEditable(false);
    // The text pane is wrapped in a scroll pane so long reports scroll inside the fixed dialog
    // size.
    dataPanel.add(new JScrollPane(dataPane), str[1]);
    dataPanel.setBorder(UITools.createDataBorder());
    return dataPanel;
  }

  private JPanel createButtonBar() {
    // MigLayout takes layout, column and row constraints; the row constraints are left empty.
    JPanel buttonBar = new JPanel(new MigLayout(str[9], str[11], ""));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ReportDataDialog.this.cancelButtonActionPerformed();
      }
    });
    // Only the cancel button gets a component constraint; the print button uses the layout
    // defaults.
    buttonBar.add(cancelButton, str[10]);
    printButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ReportDataDialog.this.printButtonActionPerformed();
      }
    });
    buttonBar.add(printButton);
    buttonBar.setBorder(UITools.createRecommendedBorder());
    return buttonBar;
  }

  private void cancelButtonActionPerformed() {
    listener.onCancel(this);
  }

  private void printButtonActionPerformed() {
    listener.onPrint(this);
  }

  private void windowClosing() {
    // Closing the window is handled exactly like pressing cancel.
    cancelButtonActionPerformed();
  }

  private void initStrokes() {
    // Binds Escape on the content pane under the key name str[2].
    UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, str[2], cancelButton.getAction());
  }

  private void initI18n() {
    dialog.setTitle(resources.getString(str[6]));
    cancelButton.setText(resources.getString(str[4]));
    cancelButton.setMnemonic(resources.getChar(str[7]));
    printButton.setText(resources.getString(str[5]));
    printButton.setMnemonic(resources.getChar(str[3]));

    // Runs after the labels are set, so both buttons are sized from their final text.
    UITools.makeSameWidth(cancelButton, printButton);
  }

  // Masks the first character of a one-character constant before decoding.
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Only one-character arrays are masked; other lengths pass through unchanged.
      chars[0] ^= 0x3c;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    int k = 0;
    char[] c = chars;
    int j = 0;
    int i = c.length;
    while (i > j) {
      // The key cycles by index modulo five, so index 6 uses 'H' and index 7 the numeric key 8.
      // The array is changed in place, then interned.
      switch (j % 5) {
        case 0:
          k = 'P';
          break;

        case 1:
          k = 'H';
          break;

        case 2:
          k = 8;
          break;

        case 3:
          k = '.';
          break;

        default:
          k = '<';
          break;
      }
      final char c0 = c[j];
      {
        final int j0 = j;
        c[j0] = (char) (c0 ^ k);
        j++;
      }
    }
    return new String(c).intern();
  }

  /**
   * Fourteen entries, indexes 0 to 13, each read by the constructor, the layout code or the
   * message methods.
   */
  private static final String str[] = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
          decode(prepare("")),
          decode(prepare("")), decode(prepare("")), decode(prepare("")),
          decode(prepare("")),
          decode(prepare("")), decode(prepare("")), decode(prepare("")),
          decode(prepare("")),
          decode(prepare("")), decode(prepare(""))};
}
