/*
 * A Swing panel that shows virtual file descriptors in a table above a bar of up, down, add, edit
 * and delete buttons. The panel reorders rows itself, but it only reports add, edit and delete to
 * a VirtualFilesView.Listener, which can call back into addFile, replaceFile, deleteFile, setFiles
 * or confirmDeletion. The constructor creates every component before init lays them out, sets
 * their texts and finally calls listener.onInit, so the listener receives a finished panel.
 * Selection changes in the table drive the enabled state of the buttons through rowSelected.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class VirtualFilesPanel
  extends JPanel
  implements VirtualFilesView
{
  private final VirtualFilesView.Listener listener;

  private final Resources resources;

  private final VirtualFileTableModel model;
  private final JTable table;
  private final JButton upButton;
  private final JButton downButton;
  private final JButton addButton;
  private final JButton editButton;
  private final JButton deleteButton;
  /**
   * VisualVirtualFilePresenter reads this value, and when it is 0 it takes the early branches in
   * onSubmit and setDescriptor. This class never assigns it.
   */
  public static int flag = 0;

  public VirtualFilesPanel(VirtualFilesView.Listener listener)
  {
    // The listener must be present because init calls listener.onInit before the constructor
    // returns.
    Assert.notNull(listener);
    this.listener = listener;

    resources = new Resources(strings[18]);

    model = new VirtualFileTableModel();
    table = new JTable(model);
    upButton = new JButton();
    downButton = new JButton();
    addButton = new JButton();
    editButton = new JButton();
    deleteButton = new JButton();

    // init runs last because it uses every field assigned above.
    init();
  }

  public int moveFileUp(int index)
  {
    // Returns the row's new index, or the same index when the row is already first.
    return model.moveUp(index);
  }

  public int moveFileDown(int index)
  {
    return model.moveDown(index);
  }

  public void selectFile(int index)
  {
    // Changing the selection fires the table's selection listener, which refreshes the button
    // states.
    table.getSelectionModel().setSelectionInterval(index, index);
  }

  public void addFile(VirtualFileDescriptor file)
  {
    model.add(file);
  }

  public void replaceFile(VirtualFileDescriptor file, int index)
  {
    model.set(file, index);
  }

  public void deleteFile(int index)
  {
    model.remove(index);
  }

  public int getSelectedIndex()
  {
    // Returns -1 when no row is selected.
    return table.getSelectedRow();
  }

  public void confirmDeletion(VirtualFileDescriptor file) throws CancellationException
  {
    // The question text includes the descriptor's virtual path. Any CancellationException from the
    // dialog passes straight to the caller.
    ConfirmationDialog.confirmYesNoQuestion(this,
                                            resources.getString(strings[17]),
                                            resources.getString(strings[16], file.getPath()));
  }

  public VirtualFileDescriptor[] getFiles()
  {
    return model.get();
  }

  public void setFiles(VirtualFileDescriptor[] files)
  {
    // Because the model fires a full data change, JTable drops the current selection, and the
    // buttons follow once the selection listener runs.
    model.set(files);
  }

  private void init()
  {
    setLayout(new BorderLayout(0, 0));

    add(createDataPanel(), strings[14]);
    add(createButtonBar(), strings[15]);

    // Texts and mnemonics are set after the buttons have been added. onInit comes last so the
    // listener works on a panel whose table and buttons all exist.
    initI18n();

    listener.onInit(this);
  }

  private JComponent createDataPanel()
  {
    JPanel panel = new JPanel(new BorderLayout(0, 0));

    initTable();
    panel.add(new JScrollPane(table), strings[14]);

    panel.setBorder(UITools.createRecommendedBorder());

    return panel;
  }

  private void initTable()
  {
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    // Column 2 holds the formatted permissions and is allowed to be narrow.
    table.getColumnModel().getColumn(2).setMinWidth(15);
    table.getColumnModel().getColumn(2).setPreferredWidth(15);
    // Single selection ensures getSelectedIndex names the one row that move, edit and delete act
    // on.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent event)
      {
        rowSelected();
      }
    });
  }

  private void rowSelected()
  {
    // Example: with 3 rows and row 0 selected, up is disabled and down enabled. With row 2
    // selected, up is enabled and down disabled. With no selection (-1), all four are disabled.
    // The add button is never touched here.
    int selectedRow = getSelectedIndex();
    boolean selected = selectedRow != -1;

    upButton.setEnabled(selected && selectedRow > 0);
    downButton.setEnabled(selected && selectedRow < (table.getRowCount() - 1));

    editButton.setEnabled(selected);
    deleteButton.setEnabled(selected);
  }

  private JPanel createButtonBar()
  {
    JPanel buttonsPanel = new JPanel(new MigLayout(strings[0], strings[3], ""));

    // The up, down, edit and delete buttons start disabled because the table starts with no
    // selection.
    upButton.setEnabled(false);
    upButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        upButtonActionPerformed();
      }
    });
    buttonsPanel.add(upButton, strings[2]);


    downButton.setEnabled(false);
    downButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        downButtonActionPerformed();
      }
    });
    buttonsPanel.add(downButton);

    // The add button needs no selected row, so it stays enabled from the start.
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        addButtonActionPerformed();
      }
    });
    buttonsPanel.add(addButton, strings[1]);

    editButton.setEnabled(false);
    editButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        editButtonActionPerformed();
      }
    });
    buttonsPanel.add(editButton);

    deleteButton.setEnabled(false);
    deleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        deleteButtonActionPerformed();
      }
    });
    buttonsPanel.add(deleteButton);

    buttonsPanel.setBorder(UITools.createButtonsBorder());

    return buttonsPanel;
  }

  private void upButtonActionPerformed()
  {
    // The model's data-changed event clears the selection, so the moved row is selected again at
    // its returned index. That also reruns rowSelected, so up and down match the row's new
    // position.
    selectFile(moveFileUp(getSelectedIndex()));
  }

  private void downButtonActionPerformed()
  {
    selectFile(moveFileDown(getSelectedIndex()));
  }

  private void addButtonActionPerformed()
  {
    listener.onAddFile(this);
  }

  private void editButtonActionPerformed()
  {
    // The edit button is enabled only while a row is selected, so this index normally points to a
    // real row.
    listener.onEditFile(this, model.get(getSelectedIndex()));
  }

  private void deleteButtonActionPerformed()
  {
    // Only the listener is told here; the row is removed only if the listener calls deleteFile.
    listener.onDeleteFile(this, model.get(getSelectedIndex()));
  }

  private void initI18n()
  {
    upButton.setText(resources.getString(strings[7]));
    upButton.setMnemonic(resources.getChar(strings[12]));
    downButton.setText(resources.getString(strings[5]));
    downButton.setMnemonic(resources.getChar(strings[9]));
    // Each group of buttons gets a common width after its texts are set, since the widths depend
    // on those texts.
    UITools.makeSameWidth(upButton, downButton);

    addButton.setText(resources.getString(strings[8]));
    addButton.setMnemonic(resources.getChar(strings[13]));
    editButton.setText(resources.getString(strings[10]));
    editButton.setMnemonic(resources.getChar(strings[11]));
    deleteButton.setText(resources.getString(strings[6]));
    deleteButton.setMnemonic(resources.getChar(strings[4]));
    UITools.makeSameWidth(addButton, editButton, deleteButton);
  }

  private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

  // XOR-decodes the stored string constants
  private static char[] toCharBuffer(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 73;
    }
    return chars;
  }

  private static String decodeString(char[] chars)
  {
    for (int i = 0, i2 = chars.length; i < i2; i++)
    {
      chars[i] ^= (i % 5) == 0 ? 15 : (i % 5) == 1 ? 103 /*'g'*/ : (i % 5) == 2 ? 117 /*'u'*/ : (i % 5) == 3 ? 6 : 73;
    }
    return new String(chars).intern();
  }
}
