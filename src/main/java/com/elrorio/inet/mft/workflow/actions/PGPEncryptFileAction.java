/*
 * Workflow action that PGP-encrypts one file and can also sign it. Properties arrive through bean
 * setters and are described to callers by DESCRIPTORS. execute first resolves the output file. It
 * then looks up the encryption key and the optional signing key with inherited helpers. It passes
 * them, with the compress and usePemFormat flags, to an encrypter from FACTORY. Finally it deletes
 * the source if asked and stores a result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    private static final String EXTENSION = unscramble(scramble(""));
    private static final String DESCRIPTION = unscramble(scramble(""));

    /**
     * Index 1 goes with PASSWORD to extractPrivateKey; indexes 2 and 0 frame the two paths in
     * resultMessage.
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * getPropertyDescriptors hands out this one shared array, not a copy, so changing an element
     * affects every instance of the action.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PathField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Must be set before execute, since new File(null) throws NullPointerException.
     */
    private String file;
    /**
     * May be null, blank, an existing directory or a file path; createDestinationFile handles each
     * case.
     */
    private String destination;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private boolean compress;
    private boolean usePemFormat;
    private boolean deleteSource;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean getUsePemFormat() {
        return usePemFormat;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        File destinationFile = createDestinationFile(source, destination);

        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);

        // When findSigningKey gives null, the encrypter gets a null private key and an empty user
        // id, so no signing key is supplied. Otherwise the private key is extracted from the
        // secret key, and the user id is taken with getUserId from its public key.
        PGPSecretKey pgpSecretKey = findSigningKey(privateSigningKey);
        FACTORY.createEncrypter(
                encryptionKey, pgpSecretKey != null ? pgpSecretKey.extractPrivateKey(PASSWORD, strings[1]) : null,
                pgpSecretKey != null ? getUserId(pgpSecretKey.getPublicKey()) : "",
                false, compress, usePemFormat).encrypt(source, destinationFile);

        // Reached only when encrypt returned normally, so an exception during encryption leaves
        // the source file in place.
        if (deleteSource) {
            source.delete();
        }

        resultMessage = strings[2] + source.getAbsolutePath() + strings[0] + destinationFile.getAbsolutePath();
    }

    /**
     * Picks the output file. For source /in/a.txt, a blank destination gives /in/a.txt +
     * EXTENSION, and /out, if it is an existing directory, gives /out/a.txt + EXTENSION. Any other
     * path, such as /out/b.pgp, is used as given.
     */
    private File createDestinationFile(File sourceFile, String destinationPath) {
        if (!StringTools.isValidString(destinationPath)) {
            // For a bare name such as a.txt, getParent is null, and the result resolves against
            // the working directory.
            return new File(sourceFile.getParent(), sourceFile.getName() + EXTENSION);
        }
        File destinationFile = new File(destinationPath);
        // isDirectory is false for a path that does not exist yet, so a folder not yet created is
        // taken as the output file name itself.
        return destinationFile.isDirectory() ? new File(destinationFile, sourceFile.getName() + EXTENSION) : destinationFile;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String string) {
        char[] originalChars = string.toCharArray();
        if (originalChars.length == 1) {
            // Only one-char inputs are altered, by XOR with 0x13.
            originalChars[0] ^= 0x13;
        }
        return originalChars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String unscramble(char[] originalChars) {
        for (int i = 0, originalCharsLength = originalChars.length; i < originalCharsLength; i++) {
            char saveChar = originalChars[i];
            int scrambleValue;
            // The key is chosen by i % 5: i = 3 or 8 uses 33, and i = 0 or 5 uses 105.
            switch (i % 5) {
                case 1:
                    scrambleValue = 81;
                    break;
                case 2:
                    scrambleValue = 75;
                    break;
                case 3:
                    scrambleValue = 33;
                    break;
                case 4:
                    scrambleValue = 19;
                    break;
                default:
                    scrambleValue = 105;
            }
            originalChars[i] = (char) (saveChar ^ scrambleValue);
        }
        return new String(originalChars).intern();
    }

}
