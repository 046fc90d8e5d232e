/*
 * A one-column Swing table model over an ordered list of Group objects that shows each group's
 * name. Every mutator changes the list and then fires a full table-data-changed event, so attached
 * views redraw. moveUp and moveDown reorder rows and return the row's new index, so a caller can
 * keep the moved row selected. Column headers are resource keys, resolved through the event
 * context when a view asks for them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList
{
    /**
     * Header resource keys; the array length fixes the column count, and getValueAt serves only
     * column 0.
     */
    private static final String [] columnNames = new String []
    {
        unscrambleString(toScrambledChars("")),

    } ;

    private final EventContext context ;

    /**
     * Groups in display order; a row index is the list index, and the casts in the getters rely on
     * only Group objects being added.
     */
    private final List rows ;

    public GroupTableModel( EventContext context )
    {
        Assert.notNull( context ) ;
        this.context = context ;

        rows = new ArrayList() ;
    }

    /**
     * Fills a new array sized to the list, so changing the result leaves the model untouched.
     */
    public Group [] toArray()
    {
        return (Group []) rows.toArray( new Group[ rows.size() ] ) ;
    }

    /**
     * Replaces every row with the given groups in array order and fires a single event.
     */
    public void setGroups( Group [] groups )
    {
        rows.clear() ;
        rows.addAll( Arrays.asList( groups ) ) ;
        fireTableDataChanged() ;
    }

    public Group getGroup( int index )
    {
        return (Group) rows.get( index ) ;
    }

    public void addGroup( Group group )
    {
        // Null groups are rejected before the list is touched; setGroup checks the same way.
        Assert.notNull( group ) ;

        rows.add( group ) ;
        fireTableDataChanged() ;
    }

    public void setGroup( int index, Group newValue )
    {
        Assert.notNull( newValue ) ;

        rows.set( index, newValue ) ;
        fireTableDataChanged() ;
    }

    public void removeRow( int index )
    {
        rows.remove( index ) ;
        fireTableDataChanged() ;
    }

    public boolean containsGroup( Group group )
    {
        return rows.contains( group ) ;
    }

    /**
     * For example, row 2 is removed, reinserted at index 1, and 1 is returned. Row 0 is returned
     * unchanged and no event is fired.
     */
    public int moveUp( int row )
    {
        if ( row > 0 )
        {
            int newPosition = row - 1 ;
            rows.add( newPosition, rows.remove( row ) ) ;
            fireTableDataChanged() ;
            return newPosition ;
        }
        return row ;
    }

    /**
     * For example, with 4 rows, row 3 is already last and is returned unchanged, while row 1 moves
     * to index 2.
     */
    public int moveDown( int row )
    {
        if ( row < getRowCount() - 1 )
        {
            int newPosition = row + 1 ;
            rows.add( newPosition, rows.remove( row ) ) ;
            fireTableDataChanged() ;
            return newPosition ;
        }
        return row ;
    }

    // AbstractTableModel method.

    public int getColumnCount()
    {
        return columnNames.length ;
    }

    public int getRowCount()
    {
        return rows.size() ;
    }

    /**
     * Any column other than 0 throws IndexOutOfBoundsException; a row outside the list throws from
     * List.get.
     */
    public Object getValueAt( int row, int column )
    {
        Group group = (Group) rows.get( row ) ;
        switch ( column )
        {
            case 0 :
            {
                return group.getName() ;
            }
            default :
            {
                throw new IndexOutOfBoundsException() ;
            }
        }
    }

    // javax.swing.table.TableModel method.

    @Override
    public String getColumnName( int column )
    {
        // The header text is looked up through StringResource on every call rather than stored.
        return new StringResource( context, columnNames[ column ] ).toString() ;
    }

    /**
     * A one-character input is XORed with the mask unscrambleString uses at positions 4 mod 5;
     * other inputs are returned unchanged.
     */
    private static char [] toScrambledChars( String input )
    {
        char [] buffer = input.toCharArray() ;
        if ( buffer.length == 1 )
        {
            buffer[ 0 ] = (char) ( (int) buffer[ 0 ] ^ 49 ) ;
        }
        return buffer ;
    }

    /**
     * Per-character XOR with a mask chosen by index modulo 5; for example, index 6 gives 6 % 5 =
     * 1, so the mask is 14. The result is interned.
     */
    private static String unscrambleString( char [] buffer )
    {
        char [] array = buffer ;
        int len = buffer.length ;
        for ( int i = 0; len > i; i++ )
        {
            int mask ;
            switch ( i % 5 )
            {
                case 0 :
                {
                    mask = 25 ;
                    break ;
                }
                case 1 :
                {
                    mask = 14 ;
                    break ;
                }
                case 2 :
                {
                    mask = 60;
                    break ;
                }
                case 3 :
                {
                    mask = 21 ;
                    break ;
                }
                default :
                {
                    mask = 49 ;
                }
            }
            array [ i ]= (char)( (int) array [ i ]^mask) ;
        }
        return new String( array ).intern() ;
    }
}
