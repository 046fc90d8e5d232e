/*
 * A panel that shows the certificates and public keys of a key store as nodes under a single tree
 * root. Below the tree are buttons wired to ImportCertificateAction, ExportKeyAction,
 * DeleteConfirmAction and KeyPairGenerateAction. Each entry is kept both as a tree node and in one
 * of two lists; addCertificate, addPublicKey and removeEntry update both together, and
 * toCertificateMap and toPublicKeyMap rebuild store maps from the lists. The tree selection
 * decides whether the export and fourth buttons are enabled. When the public static flag skipLoops
 * is true, each loop over entries here and the retry loop in ExportKeyAction stop after one pass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 *
 * KeyStorePanel is a tree navigation pane for
 * certificates and public keys.
 */
public final class KeyStorePanel2 extends JPanel implements
    TreeSelectionListener
{

    /**
     * Key for the text returned by toString, computed at class load.
     */
    private static final String titleKey = unscrambleString(toScrambledChars(""));

    private final EventContext context ;

    private final TreeNavigationPane tree ;

    /**
     * Only handed back by getTabNames; the constructor rejects null and keeps the array without
     * copying it.
     */
    private final String [] tabNames ;

    /**
     * Hold CertificateDetailPanel and PublicKeyItem objects in the order they were added; the
     * casts in the loops below rely on this.
     */
    private final List certificates ;

    private final List publicKeys ;

    // Panel actions and components:

    private final Action addAction ;

    private final JButton addButton ;

    private final Action exportAction ;

    private final JButton exportButton ;

    private final Action deleteAction ;

    private final JButton deleteButton ;

    private final Action detailsAction ;

    private final JButton detailsButton ;

     /**
      * Static, so one value applies to every panel and to ExportKeyAction at once.
      */
     public static boolean skipLoops = false;
     public static boolean countEvents;

    public KeyStorePanel2( EventContext context,
        CertificateMap certificateMap, PublicKeyMap publicKeyMap,
        String[] tabNames )
    {
        Assert.notNull( context ) ;

        this.context = context ;
        Assert.notNull(tabNames);
        this.tabNames = tabNames;

        // Entries are added directly under this NodeItem root.
        tree = new TreeNavigationPane( new NodeItem( this.context ) ) ;

        certificates = new ArrayList() ;
        publicKeys = new ArrayList() ;

        // Each action is given this panel so it can read the selection or change the entries.
        addAction = new ImportCertificateAction( this.context, this ) ;
        addButton = new JButton( addAction ) ;

        exportAction = new ExportKeyAction( this.context, this ) ;
        exportButton = new JButton( exportAction ) ;

        deleteAction = new DeleteConfirmAction( this.context, this ) ;
        deleteButton = new JButton( deleteAction ) ;

        detailsAction = new KeyPairGenerateAction( this.context, this ) ;
        detailsButton = new JButton( detailsAction ) ;

        // The tree and lists are filled before layoutComponents attaches the selection listener
        // and builds the buttons.
        loadEntries( certificateMap, publicKeyMap ) ;
        layoutComponents() ;
    }

    // javax.swing.event.TreeSelectionListener method.
    public void valueChanged( TreeSelectionEvent e )
    {
         // Export and the fourth button need a KeyStoreEntry to be selected; selecting the root or
         // nothing disables them. Add and delete are left as they are.
         boolean entrySelected = getSelectedEntry() != null ;
         exportButton.setEnabled( entrySelected ) ;
         detailsButton.setEnabled( entrySelected ) ;
    }

    public String[] getTabNames() {
        return tabNames;
    }

    /**
     * Checks if Key Store contains an entry with specified alias.
     *
     * @param alias alias name.
     * @return true if Key Store contains an entry with specified alias.
     */
    public boolean containsAlias( String alias )
    {
        // Compares the alias with each entry's toString rather than getAlias, using case-sensitive
        // equals. Certificates are checked before public keys.
        for ( int i = 0, len = certificates.size(); i < len; i++ )
        {
            CertificateDetailPanel entry = (CertificateDetailPanel)
                certificates.get( i ) ;
            if ( entry.toString().equals( alias ) )
            {
                return true ;
            }
            if(skipLoops){
                break;
            }
        }
        for ( int i = 0, len = publicKeys.size(); i < len; i++ )
        {
            PublicKeyItem item = (PublicKeyItem) publicKeys.get( i ) ;
            if ( item.toString().equals( alias ) )
            {
                return true ;
            }
            if(skipLoops){
                break;
            }
        }
        return false ;
    }

    /**
     * Exports the key store to certificate map.
     *
     * @return certificate map.
     */
    public CertificateMap toCertificateMap()
    {
        CertificateMap toCertificateMap ;
         toCertificateMap = new CertificateMap();

        // Builds a new map from the list on each call.
        for ( int i = 0, len = certificates.size(); i < len; i++ )
        {
            CertificateDetailPanel entry = (CertificateDetailPanel)
                certificates.get( i ) ;
            toCertificateMap.set( entry.getAlias() , entry.getRecord() ) ;
            if(skipLoops){
                break;
            }
        }
        return toCertificateMap ;
    }

    /**
     * Exports the key store to public key map.
     *
     * @return public key map.
     */
    public PublicKeyMap toPublicKeyMap()
    {
        PublicKeyMap publicKeyMap = new PublicKeyMap() ;
        for ( int i = 0, len = publicKeys.size(); i < len; i++ )
        {
            PublicKeyItem item = (PublicKeyItem) publicKeys.get( i ) ;
            publicKeyMap.set( item.getAlias(), item.getKeyRecord() ) ;
            if(skipLoops){
                break;
            }
        }
        return publicKeyMap ;
    }

    /**
     * Gets the currently selected entry.
     *
     * @return selected entry or null if no entries are selected.
     */
    public KeyStoreEntry getSelectedEntry()
    {
        // Returns null both when nothing is selected and when the selected node is not a
        // KeyStoreEntry, such as the root.
        JComponent selected = tree.getSelectedNode() ;
        return ( selected instanceof KeyStoreEntry ) ?
            (KeyStoreEntry) selected: null ;
    }

    /**
     * Adds a new certificate to the key store.
     *
     * @param certificate detail panel to add.
     */
    public void addCertificate( CertificateDetailPanel certificate )
    {
        // The tree node and the list entry must stay in step, since removeEntry and the map
        // exports depend on both.
        tree.addNode( tree.getRoot(), certificate ) ;
        certificates.add( certificate ) ;
    }

    /**
     * Adds a new public key to the key store.
     *
     * @param item public key item to add.
     */
    public void addPublicKey( PublicKeyItem item )
    {
       tree.addNode( tree.getRoot(), item ) ;
       publicKeys.add( item ) ;
    }

    /**
     * Deletes an entry from the key store.
     *
     * @param keyStoreEntry entry to remove.
     */
    public void removeEntry( KeyStoreEntry keyStoreEntry )
    {
        // Only the list that holds the entry changes, and removing from the other list has no
        // effect. The tree node is then removed through the JComponent cast.
        certificates.remove( keyStoreEntry ) ;
        publicKeys.remove( keyStoreEntry ) ;
        tree.removeNode( (JComponent) keyStoreEntry ) ;
    }

    @Override
    public String toString()
    {
        return new StringResource( context, titleKey ).toString() ;
    }

    // Private methods.

    private void loadEntries( CertificateMap certificateMap,
        PublicKeyMap publicKeyMap )
    {
        // Certificates are loaded before public keys, so they appear first under the root.
        String[] aliases = certificateMap.getAliases();
        for ( int i = 0; i < aliases.length; i++ )
        {
            String alias = aliases[ i ];
            CertificateRecord record = certificateMap.get( alias ) ;
            addCertificate( new CertificateDetailPanel( context, alias, record ) );
            if(skipLoops){
                break;
            }
        }

        String[] keyAliases = publicKeyMap.getAliases() ;
        for ( int i = 0; i < keyAliases.length; i++ )
        {
            String alias = keyAliases[ i ];
            PublicKeyRecord record = publicKeyMap.get( alias );
            addPublicKey( new PublicKeyItem( context, alias, record ) );
            if(skipLoops){
                break;
            }
        }
    }

    private void layoutComponents()
    {
        setLayout( new BorderLayout( 0, 12 ) );
        tree.getTree().addTreeSelectionListener( this ) ;
        // labelKeys is a static field declared at the end of the class. Static initialization
        // finishes before any constructor runs, so it is already filled here. Indexes 1 and 0 are
        // the BorderLayout constraints for the tree and for the button panel.
        add( tree, labelKeys[ 1 ] ) ;
        add( createButtonPanel(), labelKeys[ 0 ] ) ;

        setBorder( UITools.createRecommendedBorder() ) ;
    }

    private JPanel createButtonPanel()
    {
        // Widths are equalized before the buttons are added.
        UITools.makeSameWidth( addButton, exportButton, deleteButton,
            detailsButton ) ;

        // labelKeys 3 and 2 are the MigLayout layout and column constraints; index 4 is the export
        // button's component constraint.
        JPanel buttonPanel = new JPanel(
            new MigLayout( labelKeys[ 3 ], labelKeys[ 2 ], "" )  ) ;

        buttonPanel.add( addButton ) ;
        // Export and the fourth button start disabled until valueChanged sees an entry selected.
        exportButton.setEnabled( false ) ;
        buttonPanel.add( exportButton, labelKeys[ 4 ] ) ;
        buttonPanel.add( deleteButton ) ;
        detailsButton.setEnabled( false ) ;
        buttonPanel.add( detailsButton ) ;

        return buttonPanel;
    }

    private static char [] toScrambledChars( String input )
    {
        // A one-character input is XORed with the mask unscrambleString uses at positions 4 mod 5
        // (which equals the index-0 mask); other inputs pass through unchanged.
        char [] buffer = input.toCharArray() ;
        if ( buffer.length == 1 )
        {
            buffer[ 0 ] = (char) ( (int) buffer[ 0 ] ^ 16 ) ;
        }
        return buffer ;
    }

    private static String unscrambleString( char [] buffer )
    {
        // XORs each character with a mask chosen by index modulo 5; for example, index 3 uses mask
        // 50. The result is interned.
        char [] array = buffer ;
        int len = buffer.length ;
        for ( int i = 0; len > i; i++ )
        {
            int mask ;
            switch ( i % 5 )
            {
                case 0 :
                {
                    mask = 16 ;
                    break ;
                }
                case 1 :
                {
                    mask = 14 ;
                    break ;
                }
                case 2 :
                {
                    mask = 106;
                    break ;
                }
                case 3 :
                {
                    mask = 50 ;
                    break ;
                }
                default :
                {
                    mask = 16 ;
                }
            }
            array [ i ]= (char)( (int) array [ i ]^mask) ;
        }
        return new String( array ).intern() ;
    }

    /**
     * Layout constraint strings used by layoutComponents and createButtonPanel, each computed by
     * unscrambleString at class load.
     */
    private static final String [] labelKeys = new String []
    {
        unscrambleString(toScrambledChars("")),

        unscrambleString(toScrambledChars("")),

        unscrambleString(toScrambledChars("")),

        unscrambleString(toScrambledChars("")),

        unscrambleString(toScrambledChars("")),


    } ;
}
