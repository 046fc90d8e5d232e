/*
 * Three-step wizard that collects key parameters, retention options and export settings in that
 * order, each step being one panel. The wizard's accessors delegate straight to those panels. The
 * key-selection accessor wraps the retention step in a SelfSignedCertificateGenerator, and the
 * public-key exporter combines the first step's alias with a given private key. The title is
 * formatted from a static resource key with the current step number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateGenerator;
import com.elrorio.inet.mft.management.client.gui.keystore.SelfSignedCertificateGenerator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;

import java.security.PrivateKey;
import java.security.cert.Certificate;

final class KeyExportWizard extends AbstractWizard {

    private static final String title =decode(toChars("")) ;
    private final KeyParametersPanel certificateStep;
    private final RetentionOptionsPanel keyStep;
    private final KeyExportPanel exportStep;

    /**
     * An empty title is passed to the superclass and replaced at the end, once all steps exist, so
     * that the step count in the title is correct.
     */
    public KeyExportWizard(EventContext context) {
        super(null, "", context);

        certificateStep = new KeyParametersPanel(context);
        addStep(certificateStep);

        keyStep = new RetentionOptionsPanel(this.context);
        addStep(keyStep);

        exportStep = new KeyExportPanel(this.context);
        addStep(exportStep);

        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        // Arguments are the 1-based step number and the total, e.g. currentItem 0 with three steps
        // gives 1 and 3.
        Object v[] = {new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, title).toString(v);
    }

    public String getKeystorePath() {
        // Delegates to the parameters step's getAlias.
        return certificateStep.getAlias();
    }


    public String getKeystorePassword() {
        // Delegates to the parameters step's getKeyType.
        return certificateStep.getKeyType();
    }

    public int getKeyIndex() {
        return certificateStep.getKeySize();
    }

    public CertificateGenerator getKeySelection() {
        // A new generator is built on each call, reading the retention step's current state.
        return new SelfSignedCertificateGenerator(keyStep);
    }

    public String getExportAlias() {
        return exportStep.getKeyPath();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] certificates) {
        return exportStep.createKeyPairExporter(certificates);
    }

    public String getExportPassword() {
        return exportStep.getCertificatePath();
    }

    public CertificateExporter getCertificateExporter() {
        return exportStep.createCertificateExporter();
    }

    public String getExportFormat() {
        return exportStep.getPublicKeyPath();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey key) {
        // Uses the same value that getKeystorePath returns, which is the parameters step's alias.
        return exportStep.createPublicKeyExporter(getKeystorePath(), key);
    }


    /**
     * Only a one-character input is changed, by XOR with 98 on its single char.
     */
    private static char[] toChars(String string){
        char[] result=string.toCharArray();
        if (result.length==1){
            result[0]^=98;
        }
        return result;
    }

    /**
     * Each char is XORed in place with a key chosen by its index mod 5, e.g. index 4 uses 98, and
     * the result is interned.
     */
    private static String decode(char[] chars){
        for (int i=0,length=chars.length;length>i;i++){
            chars[i]^=(char) switch (i%5){
                    case 0 -> 19;
                    case 1 -> 3;
                    case 2 -> 10;
                    case 3 -> 13;
                    default->  98;
                };
        }
        return new String(chars).intern();
    }
}
