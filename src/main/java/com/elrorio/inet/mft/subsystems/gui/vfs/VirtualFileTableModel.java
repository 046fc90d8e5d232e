/*
 * Backs a three-column Swing table with an ordered, mutable list of virtual file descriptors. The
 * columns are the virtual path with a trailing separator, the local real path or remote name, and
 * the formatted access permissions. Every mutation changes the list and then calls
 * fireTableDataChanged, so the whole table refreshes. moveUp and moveDown shift a row by one place
 * and return its new index, so callers can select it again.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class VirtualFileTableModel
  extends AbstractTableModel
{
  /**
   * A single formatter, shared by every instance, renders column 2 from each descriptor's access
   * permissions.
   */
  private static final AccessPermissionsFormat FORMAT = new AccessPermissionsFormat();

  private final Resources resources;
  /**
   * Table rows follow the order of this list, and every row index used by this class is a direct
   * index into it.
   */
  private final List<VirtualFileDescriptor> files;

  public VirtualFileTableModel()
  {
    resources = new Resources(strings[0]);

    files = CollectionTools.newList();
  }

  public VirtualFileDescriptor[] get()
  {
    // The returned array is a new one, so callers may change it without touching the rows, though
    // the descriptors in it are the same objects.
    return files.toArray(new VirtualFileDescriptor[files.size()]);
  }

  public void set(VirtualFileDescriptor[] descriptors)
  {
    // The list is cleared and refilled in place because the field is final and is never replaced.
    files.clear();
    files.addAll(CollectionTools.list(descriptors));

    fireTableDataChanged();
  }

  public VirtualFileDescriptor get(int index)
  {
    return files.get(index);
  }

  public void add(VirtualFileDescriptor file)
  {
    files.add(file);

    fireTableDataChanged();
  }

  public void set(VirtualFileDescriptor file, int index)
  {
    files.set(index, file);

    fireTableDataChanged();
  }

  public void remove(int index)
  {
    files.remove(index);

    fireTableDataChanged();
  }

  /**
   * Example: for rows A,B,C and index 1, B is removed and inserted at 0, giving B,A,C, and 0 is
   * returned. At index 0 or below nothing moves and the same index comes back.
   */
  public int moveUp(int index)
  {
    if (index > 0)
    {
      files.add(index - 1, files.remove(index));

      fireTableDataChanged();

      return index - 1;
    }

    return index;
  }

  public int moveDown(int index)
  {
    // Example: with 3 rows, index 1 moves to 2 and 2 is returned. For the last row (index 2)
    // nothing moves and 2 is returned.
    if (index < (getRowCount() - 1))
    {
      files.add(index + 1, files.remove(index));

      fireTableDataChanged();

      return index + 1;
    }

    return index;
  }

  public int getColumnCount()
  {
    return 3;
  }

  public int getRowCount()
  {
    return files.size();
  }

  public Object getValueAt(int row, int column)
  {
    VirtualFileDescriptor file = files.get(row);
    switch (column)
    {
      case 0:
        return getPath(file);
      case 1:
        return getDetails(file);
      case 2:
        return FORMAT.format(file.getAccessPermissions());
      default:
        // Only columns 0 to 2 exist, matching getColumnCount.
        throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public String getColumnName(int column)
  {
    // The header text comes from the resource bundle, under a key that places the column number
    // between two fixed pieces.
    return resources.getString(strings[1] + column + strings[2]);
  }

  private String getPath(VirtualFileDescriptor file)
  {
    String path = file.getPath();
    // A path that already ends with the separator is shown unchanged; any other path gets one
    // separator appended.
    if (!path.endsWith(VfsPaths.getSeparator()))
    {
      path += VfsPaths.getSeparator();
    }

    return path;
  }

  public String getDetails(VirtualFileDescriptor file)
  {
    // Local descriptors show their real path and remote ones their name. A descriptor of any other
    // type shows an empty cell.
    if (file instanceof VirtualLocalFileDescriptor)
    {
      return ((VirtualLocalFileDescriptor)file).getRealPath();
    }
    else if (file instanceof VirtualRemoteFileDescriptor)
    {
      return ((VirtualRemoteFileDescriptor)file).getName();
    }

    return "";
  }

  private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

  // XOR-decodes the stored string constants
  private static char[] toCharBuffer(String s)
  {
    char[] chars = s.toCharArray();
    // A one-character input gets this extra XOR before decodeString applies its position-based
    // XOR.
    if (chars.length == 1)
    {
      chars[0] ^= 103 /*'g'*/;
    }
    return chars;
  }

  private static String decodeString(char[] chars)
  {
    for (int i = 0, i2 = chars.length; i < i2; i++)
    {
      chars[i] ^= (i % 5) == 0 ? 98 /*'b'*/ : (i % 5) == 1 ? 65 /*'A'*/ : (i % 5) == 2 ? 73 /*'I'*/ : (i % 5) == 3 ? 119 /*'w'*/ : 103 /*'g'*/;
    }
    return new String(chars).intern();
  }
}
