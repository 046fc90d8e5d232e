/*
 * A context action that exports the entry currently selected in a KeyStorePanel2. It opens a
 * dialog around a KeyExportPanel2 and writes the certificate, the public key or both through
 * exporters that the panel creates. Before writing, it asks whether to overwrite a target file
 * that already exists, and it shows a notification when an export throws. After a failed or
 * declined export the same dialog is shown again, until the export succeeds or the user cancels;
 * the shared static flag KeyStorePanel2.skipLoops makes it stop after one attempt instead.
 * Resource keys are computed once at class load by a per-character XOR routine.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * The name and description keys go to ContextAction; the inherited context field is used for every
 * dialog, prompt and string lookup below.
 */
public class ExportKeyAction extends ContextAction
{
    /**
     * Resource keys for the action, dialog, prompts and notifications; each is produced by
     * descramble at class load and interned.
     */
    private static final String nameKey =
        descramble(toCharBuffer("")) ;

    private static final String descriptionKey =
        descramble(toCharBuffer("")) ;

    private static final String dialogTitleKey =
        descramble(toCharBuffer("")) ;

    private static final String notificationTitleKey =
        descramble(toCharBuffer("")) ;

    private static final String errorHeadingKey =
        descramble(toCharBuffer("")) ;

    private static final String overwritePromptKey =
        descramble(toCharBuffer("")) ;

    private static final String overwriteTitleKey =
        descramble(toCharBuffer("")) ;

    /**
     * Source of the selection to export; the constructor rejects null.
     */
    private final KeyStorePanel2 keyStorePanel ;

    public ExportKeyAction( EventContext context, KeyStorePanel2 keyStorePanel )
    {
        super( context, nameKey, descriptionKey ) ;
        Assert.notNull( keyStorePanel ) ;
        this.keyStorePanel = keyStorePanel ;
    }

    /**
     * Does nothing without a selection. The export panel is told whether the entry is a
     * certificate. Each pass of the loop reshows the same dialog, and a cancel ends the loop at
     * once.
     */
    public void actionPerformed( ActionEvent actionEvent )
    {
        // Read once, so the whole run uses one value even if the static flag changes while the
        // dialog is open.
        boolean skipLoops = KeyStorePanel2.skipLoops ;
        KeyStoreEntry selected = keyStorePanel.getSelectedEntry() ;
        if ( selected == null )
        {
            return ;
        }
        KeyExportPanel2 panel = new KeyExportPanel2( context,
            selected instanceof CertificateDetailPanel ) ;


        // The dialog has no owner, and the same panel instance is reused on every pass of the loop
        // below.
        StandardDialog dialog = new StandardDialog( null, new StringResource( context, dialogTitleKey ).toString(), panel, context ) ;
        while ( true ) {
            boolean canceled = showDialog( dialog ) ;
            if ( !canceled )
            {
                if ( selected instanceof CertificateDetailPanel )
                {
                    CertificateRecord record =
                        ( (CertificateDetailPanel) selected ).getRecord() ;
                    // Pairs the certificate's public key with the certificate's creation date so
                    // the key can go through exportPublicKey.
                    PublicKeyRecord keyRecord = new PublicKeyRecord( record.getPublicKey(), record.getCreationDate() ) ;

                    boolean certificateExported = exportCertificate( record,
                        panel.getCertificatePath(), panel.createCertificateExporter() ) ;

                    // The public key is exported only once the certificate has been exported.
                    boolean publicKeyExported = certificateExported && exportPublicKey( keyRecord,
                        panel.getPublicKeyPath(), panel.createPublicKeyExporter(selected.getAlias(), null) ) ;

                    // Both steps succeeded, and a null exporter counts as success, so the dialog
                    // is not shown again.
                    if ( certificateExported && publicKeyExported )
                    {
                        break ;
                    }
                    // A failed or declined step reopens the dialog so the user can change paths or
                    // answer the overwrite prompt again.
                    if ( !skipLoops )
                    {
                        continue ;
                    }
                }
                // Public key entries export only the key.
                PublicKeyItem item = (PublicKeyItem)selected ;
                boolean publicKeyExported = exportPublicKey( item.getKeyRecord(),
                    panel.getPublicKeyPath(), panel.createPublicKeyExporter(selected.getAlias(), null) ) ;

                // With skipLoops set, one attempt is made whether or not it succeeded; otherwise a
                // failure reshows the dialog.
                if ( publicKeyExported || skipLoops )
                {
                    break ;
                }
                continue;
            }
            break;
        }
    }

    /**
     * Returns true when the user canceled. The dialog is disposed after each showing, and the
     * caller shows the same instance again on the next pass.
     */
    private boolean showDialog( StandardDialog dialog )
    {
        dialog.setVisible( true ) ;
        dialog.dispose() ;
        return dialog.isCanceled() ;
    }

    /**
     * Returns true when there is nothing to do (null exporter) or the record was handed to the
     * exporter. Returns false when the user declines the overwrite or the exporter throws; in that
     * case the error has already been shown. targetPath is only used for the existence check, and
     * the writing itself is left to the exporter.
     */
    private boolean exportCertificate( CertificateRecord record,
        String targetPath, CertificateExporter exporter )
    {
        if ( exporter == null )
        {
            return true ;
        }
        try {
            File file = new File( targetPath ) ;
            if ( file.exists() && !confirmOverwrite( file.getAbsolutePath() ) )
            {
                return false ;
            }
            exporter.setCertificate( record ) ;
            return true ;
        }
        catch ( Exception e )
        {
            showError( e ) ;
            return false ;
        }
    }

    /**
     * Same contract as exportCertificate, applied to a public key record and a PublicKeyExporter.
     */
    private boolean exportPublicKey( PublicKeyRecord record,
        String targetPath, PublicKeyExporter exporter )
    {
        if ( exporter == null ) {
            return true ;
        }
        try {
            File file = new File( targetPath ) ;
            if ( file.exists() && !confirmOverwrite( file.getAbsolutePath() ) )
            {
                return false ;
            }
            exporter.setPublicKey( record ) ;
            return true ;
        }
        catch ( Exception e )
        {
            showError( e ) ;
            return false ;
        }
    }

    /**
     * Returns true when the user accepts overwriting; the absolute path is passed to the prompt.
     */
    private boolean confirmOverwrite( String path )
    {
        return new Confirmation( context, overwriteTitleKey,
            overwritePromptKey ).show( path ) ;
    }

    /**
     * Falls back to toString when the exception has no message, so the notification never shows
     * null text.
     */
    private void showError( Exception exception )
    {
        new Notification( context, notificationTitleKey, errorHeadingKey,
            JOptionPane.ERROR_MESSAGE ).show( exception.getMessage() != null ?
            exception.getMessage() : exception.toString() ) ;
    }

    /**
     * Prepares input for descramble: a one-character input has that character XORed with the mask
     * descramble uses at positions 4 mod 5. Empty and longer inputs come back unchanged as a fresh
     * array.
     */
    private static char [] toCharBuffer( String input )
    {
        char [] charBuffer = input.toCharArray() ;
        if ( charBuffer.length == 1 )
        {
            charBuffer[ 0 ] = (char) ( (int) charBuffer[ 0 ] ^ 10 ) ;
        }
        return charBuffer ;
    }

    /**
     * XORs each character in place with a mask chosen by its index modulo 5; for example, index 7
     * gives 7 % 5 = 2, so the mask is 69. Running it twice restores the input. Interning makes
     * equal keys share one String instance.
     */
    private static String descramble( char [] buffer )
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
                    mask = 4 ;
                    break ;
                }
                case 1 :
                {
                    mask = 30 ;
                    break ;
                }
                case 2 :
                {
                    mask = 69;
                    break ;
                }
                case 3 :
                {
                    mask = 108 ;
                    break ;
                }
                default :
                {
                    mask = 10 ;
                }
            }
            array [ i ]= (char)( (int) array [ i ]^mask) ;
        }
        return new String( array ).intern() ;
    }
}
