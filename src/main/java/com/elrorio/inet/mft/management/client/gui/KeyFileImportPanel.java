/*
 * A form panel that collects what an import needs: an alias, a file path with a browse button, a
 * store password and a key password. isCorrect checks that the alias and the file are filled in,
 * showing a notification and focusing the offending field otherwise. Callers then ask for importer
 * arrays built on the chosen file. There are four certificate importers: two JCECertificateFile
 * readers configured from keyTypeNames, a raw reader and a PEM reader. There are five public key
 * importers: X.509, PEM, PuTTY, SSH and PGP file readers. Every getter reads the fields at call
 * time, so the importers reflect the form as it stands then.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * KeyFileImportPanel is a service panel to enter import key arguments.
 */
final class KeyFileImportPanel extends ServicePanel2
{
    /**
     * Every key below is computed once at class load by decodeString over decodeChars; these first
     * two are public, the rest private.
     */
    public static final String importTitleKey =
        decodeString( decodeChars( "" ) ) ;

    public static final String importMessageKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String aliasLabelKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String fileLabelKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String storePasswordLabelKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String keyPasswordLabelKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String browseTitleKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String invalidTitleKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String aliasRequiredKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String fileRequiredKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String fileChooserTitleKey =
        decodeString( decodeChars( "" ) ) ;

    private static final String fileFilterKey =
        decodeString( decodeChars( "" ) ) ;

    /**
     * Type names for JCECertificateFile: index 0 configures the first reader, and indexes 2 and 1
     * together configure the second.
     */
    private static final String [] keyTypeNames = new String []
    {
        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

    } ;

    /**
     * Extensions accepted by the file filter of the browse dialog.
     */
    private static final String [] fileExtensions = new String []
    {
        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

        decodeString( decodeChars( "" ) ),

    } ;

    /**
     * Column width shared by every text field in the form.
     */
    private static final int fieldColumns = 20 ;

    private final JLabel aliasLabel = new MarkedLabel() ;

    private final JTextField aliasField = new JTextField( fieldColumns ) ;

    private final JLabel fileLabel = new MarkedLabel() ;

    private final JTextField fileField = new JTextField( fieldColumns ) ;

    /**
     * Instance field initializers run after the ServicePanel2 constructor returns, so context here
     * is whatever that constructor set. The chooser and the button text are built once, during
     * construction.
     */
    private final JButton browseButton = new JButton( new BrowseAction(
        new StringResource( context, browseTitleKey ).toString(), '\0',
        createFileChooser(), fileField ) ) ;

    private final JLabel storePasswordLabel = new JLabel() ;

    private final JTextField storePasswordField = new JTextField(
        fieldColumns ) ;

    private final JLabel keyPasswordLabel = new JLabel() ;

    private final JPasswordField keyPasswordField = new JPasswordField(
        fieldColumns ) ;

    /**
     * The field initializers have already built the components, so the constructor only sets texts
     * and adds the fields to the content panel.
     */
    public KeyFileImportPanel( EventContext context )
    {
        super( context, new StandardPanel() ) ;
        setLabelTexts() ;
        layoutFields() ;
    }

    public String getAlias()
    {
        return aliasField.getText() ;
    }

    /**
     * Gets the certificate importers for the selected file.
     *
     * @return CertificateImporter array.
     */
    public CertificateImporter [] getCertificateImporters()
    {
        // All readers share one File and the same password texts. JPasswordField.getPassword
        // returns a new char array on each call, so each reader gets its own copy. No check is
        // done here; the alias and path checks belong to isCorrect.
        File file = new File( fileField.getText() ) ;
        JCECertificateFile jceCertificateFile1 = new JCECertificateFile(
            keyTypeNames[ 0 ], file, storePasswordField.getText() ) ;
        jceCertificateFile1.setPassword( keyPasswordField.getPassword() ) ;
        JCECertificateFile jceCertificateFile2 = new JCECertificateFile(
            keyTypeNames[ 2 ], keyTypeNames[ 1 ], file,
            storePasswordField.getText() ) ;
        jceCertificateFile2.setPassword( keyPasswordField.getPassword() ) ;
        RawCertificateFile rawCertificateFile = new RawCertificateFile( file ) ;
        PEMCertificateFile pemCertificateFile = new PEMCertificateFile( file ) ;
        return new CertificateImporter []
        {
            jceCertificateFile1,
            jceCertificateFile2,
            rawCertificateFile,
            pemCertificateFile
        } ;
    }

    /**
     * Gets the public key importers for the selected file.
     *
     * @return PublicKeyImporter array.
     */
    public PublicKeyImporter [] getPublicKeyImporters()
    {
        File file = new File( fileField.getText() ) ;
        // A fresh set of importer objects is built on every call, in the order shown.
        return new PublicKeyImporter []
        {
            new X509PublicKeyFile( file ),
            new PEMPublicKeyFile( file ),
            new PuttyPublicKeyFile( file ),
            new SshPublicKeyFile( file ),
            new PgpPublicKeyFile( file, "" , null )
        } ;
    }

    public String getFilePath()
    {
         return fileField.getText();
    }

    public String getStorePassword()
    {
         return storePasswordField.getText() ;
    }

    public char[] getKeyPassword()
    {
         // Returns a new char array on each call, which the caller may clear after use.
         return keyPasswordField.getPassword();
    }

    /**
     * Checks the alias first, then the file, stopping at the first failure so only one
     * notification appears. The password fields may be left empty.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty( aliasField, aliasRequiredKey ) ;
        }
        catch ( VerificationException e1 )
        {
            new Notification( context, invalidTitleKey, e1.getMessage() ).show() ;
            e1.getComponent().requestFocus() ;
            return false ;
        }
        try
        {
            ComponentVerifier.notEmpty( fileField, fileRequiredKey ) ;
        }
        catch ( VerificationException e2 )
        {
            new Notification( context, invalidTitleKey, e2.getMessage() ).show() ;
            e2.getComponent().requestFocus() ;
            return false ;
        }
        return true ;
    }

    // Private methods.

    private JFileChooser createFileChooser()
    {
        // Called from the browseButton field initializer, so it runs during construction, before
        // the constructor body.
        JFileChooser chooser = new JFileChooser() ;
        chooser.setDialogTitle( new StringResource( context,
            fileChooserTitleKey ).toString() ) ;
        chooser.setFileFilter( new SimpleFileFilter( new StringResource( context,
            fileFilterKey ).toString(), fileExtensions ) ) ;
        return chooser ;
    }

    private void setLabelTexts()
    {
        // headerPanel is inherited from ServicePanel2 and receives the import title and message.
        aliasLabel.setText( new StringResource( context,
            aliasLabelKey ).toString() ) ;
        fileLabel.setText( new StringResource( context,
            fileLabelKey ).toString() ) ;
        storePasswordLabel.setText( new StringResource( context,
            storePasswordLabelKey ).toString() ) ;
        keyPasswordLabel.setText( new StringResource( context,
            keyPasswordLabelKey ).toString() ) ;
        headerPanel.setHeader(
            new StringResource( context, importTitleKey ).toString(),
            new StringResource( context, importMessageKey ).toString() ) ;
    }

    private void layoutFields()
    {
        // The constructor passes a StandardPanel to ServicePanel2, which this cast expects
        // contentPanel to be; finish is called after the last row is added.
        StandardPanel fieldPanel = (StandardPanel) contentPanel ;
        fieldPanel.addTextField( aliasLabel, aliasField ) ;
        fieldPanel.addTextField( fileLabel, fileField, browseButton ) ;
        fieldPanel.addTextField( storePasswordLabel, storePasswordField ) ;
        fieldPanel.addTextField( keyPasswordLabel, keyPasswordField ) ;
        fieldPanel.finish() ;
    }

    private static char [] decodeChars( String input )
    {
        // A one-character input is XORed with the mask decodeString uses at positions 4 mod 5;
        // other inputs pass through unchanged.
        char [] buffer = input.toCharArray() ;
        if ( buffer.length == 1 )
        {
            buffer[ 0 ] = (char) ( (int) buffer[ 0 ] ^ 2 ) ;
        }
        return buffer ;
    }

    private static String decodeString( char [] buffer )
    {
        // XORs each character with a mask chosen by index modulo 5; for example, index 5 gives 5 %
        // 5 = 0, so the mask is 24. The result is interned.
        char [] array = buffer ;
        int len = buffer.length ;
        for ( int i = 0; len > i; i++ )
        {
            int mask ;
            switch ( i % 5 )
            {
                case 0 :
                {
                    mask = 24 ;
                    break ;
                }
                case 1 :
                {
                    mask = 18 ;
                    break ;
                }
                case 2 :
                {
                    mask = 119;
                    break ;
                }
                case 3 :
                {
                    mask = 61 ;
                    break ;
                }
                default :
                {
                    mask = 2 ;
                }
            }
            array [ i ]= (char)( (int) array [ i ]^mask) ;
        }
        return new String( array ).intern() ;
    }
}
