/*
 * Runs a directory synchronization between a remote directory and a local destination directory as
 * a workflow action. execute builds remote ConnectionSettings from inherited connection fields
 * plus the chosen connection type. It then builds a TransferManager carrying the synchronization
 * mode, transfer mode, a debug stream and an event listener, and calls upload with the remote
 * settings as source and the local File as destination. Per-file events reach
 * fireExternalFileDownloaded through the listener, and resultMessage is assembled from two fixed
 * parts around the source directory.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.TransferManager;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryDownloadSynchronizationAction extends AbstractFtpAction {

    /**
     * These constants must stay above the static block. Static fields initialize in textual order,
     * and the block reads FTP_REGULAR and the SYNC_ values, which would still be null there if
     * they were declared after it.
     */
    private static final String SYNC_TIMESTAMP = unscramble( scramble( "" ) );

    private static final String SYNC_FILESIZE = unscramble( scramble( "" ) );

    private static final String SYNC_CHECKSUM = unscramble( scramble( "" ) );

    private static final String FTP_REGULAR = unscramble( scramble( "" ) );

    private static final String SFTP_SSH = unscramble( scramble( "" ) );

    private static final String FTP_SSL = unscramble( scramble( "" ) );

    private static final String FTP_IMPLICIT = unscramble( scramble( "" ) );

    /**
     * Two fixed pieces of the result message. execute places the source directory between
     * resultParts[1] and resultParts[0], in that order.
     */
    private static final String[] resultParts;

    private static final String DESCRIPTION = unscramble( scramble( "" ) );

    private static final PropertyDescriptor[] DESCRIPTORS;
    static {
        String scrambled_resultParts[] = { unscramble( scramble( "" ) ),
                                                 unscramble( scramble( "" ) ) };
        resultParts = scrambled_resultParts;

        // Editable properties, ending with the inherited log descriptor. Two of the choice lists
        // reuse the connection and synchronization constants declared above.
        PropertyDescriptor[] scrambled_DESCRIPTORS = { new PropertyDescriptor( unscramble( scramble( "" ) ), true ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true, new IntegerField( 21, 1, 65535, 1 ) ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true, new PasswordField() ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true, new ChoiceField( new String[]{ FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT } ) ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true, new DirectoryField() ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true, new ChoiceField( new String[]{ unscramble( scramble( "" ) ), unscramble( scramble( "" ) ), unscramble( scramble( "" ) ) } ) ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), true, new ChoiceField( new String[]{ SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM } ) ),
                                                               new PropertyDescriptor( unscramble( scramble( "" ) ), false, new FileField() ),
                                                               LOG_ACTION_DESCRIPTOR };
        DESCRIPTORS = scrambled_DESCRIPTORS;
    }
    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;

    /**
     * Returns the shared static array, not a copy.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    @Override
    protected void execute() throws Exception {
        // The remote side is described by settings and the local side by a plain File; neither is
        // checked for existence here.
        ConnectionSettings source = createSource();
        File destination = new File( destinationDirectory );

        TransferManager c = createClient();
        try {
            // The listener registered in createClient reports each transfer event back to this
            // action.
            c.upload( source, destination );

            // Reached only if the transfer returns normally, so a failed run leaves resultMessage
            // unchanged.
            resultMessage = resultParts[1] + sourceDirectory + resultParts[0];
        }
        finally {
            // Closes the client's output whether or not the transfer threw.
            IOTools.close( c.getOutput() );
        }
    }

    /**
     * Combines the inherited hostname, username, password and port with sourceDirectory as the
     * remote directory, then lets FtpSyncTools apply the chosen connection type string.
     */
    private ConnectionSettings createSource() {
        ConnectionSettings source = new ConnectionSettings( hostname, username, password );
        source.setPort( port );
        source.setRemoteDirectory( sourceDirectory );
        FtpSyncTools.setConnectionType( source, connectionType );
        
        return source;
    }

    /**
     * Applies the synchronization mode, the transfer mode and a fresh debug stream through
     * FtpSyncTools. It then registers the listener, so events from the upload in execute reach
     * this action.
     */
    private TransferManager createClient() throws IOException {
        TransferManager c = new TransferManager();
        FtpSyncTools.setSynchronizationMode( c, synchronizationMode );
        FtpSyncTools.setTransferMode( c, transferMode );
        FtpSyncTools.setDebugStream( c, createDebugStream() );

        c.addListener( new DirectoryDownloadSynchronizationAction$1( this ) );

        return c;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String original) {
        char[] chars = original.toCharArray();
        // Only a one-character input changes here; it is XORed with 98, the same value that
        // unscramble uses at key index 4.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 98);
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key and interns the result.
    private static String unscramble(char[] scrambled) {
        // XORs each character in place with the key picked by i % 5, so indexes 0, 5 and 10 share
        // a key, and interns the result.
        int i = 0;
        for (int length = scrambled.length; length > i; i++) {
            char key;
            switch ( i % 5 ) {
                case 0:
                    key = (char) 29;
                    break;
                case 1:
                    key = (char) 59;
                    break;
                case 2:
                    key = (char) 39;
                    break;
                case 3:
                    key = (char) 97;
                    break;
                default:
                    key = (char) 98;
            }
            scrambled[i] = (char) (scrambled[i] ^ key);
        }
        return new String(scrambled).intern();
    }
}
