/*
 * Two-step wizard: a KeyGenerationPanel step followed by a RetentionOptionsPanel step, with the
 * title showing the current step number out of the total. The alias, password and key length
 * accessors read from the first step, and createResult wraps the second step in a
 * SelfSignedCertificateGenerator.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.RetentionOptionsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

final class KeyExportWizard extends AbstractWizard {

    private static final String titleFormat = __descramble(__toCharBuffer(""));

    /**
     * Field initializers run after the super constructor returns, so context is already set, and
     * before the constructor body that adds this as the first step.
     */
    private final KeyGenerationPanel aliasStep = new KeyGenerationPanel(context);
    private final RetentionOptionsPanel summaryStep;

    public KeyExportWizard(EventContext eventContext) {
        super(null, "", eventContext);
        addStep(aliasStep);
        summaryStep = new RetentionOptionsPanel(context);
        addStep(summaryStep);
        // The title is set only after both steps are added, so the step count is right; the super
        // call received an empty title.
        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        // currentItem is zero-based, so on the first of two steps the format receives 1 and 2.
        Object[] args = new Object[]{new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, titleFormat).toString(args);
    }

    public String getAlias() {
        return aliasStep.getKeyName();
    }

    public String getPassword() {
        return aliasStep.getAlgorithm();
    }

    public int getKeyLength() {
        return aliasStep.getKeySize();
    }

    public CertificateGenerator createResult() {
        return new SelfSignedCertificateGenerator(summaryStep);
    }

    // Decodes an obfuscated string constant
    private static char[] __toCharBuffer(String __source) {
        char[] __chars = __source.toCharArray();
        if (__chars.length == 1)
            __chars[0] ^= 'C';
        return __chars;
    }

    private static String __descramble(char[] chars) {
        int length = chars.length;
        char[] __buffer = chars;
        for (int __index = 0; __index < length; __index++) {
            __buffer[__index] ^= (__index % 5) == 1 ? 99 : (__index % 5) == 2 ? 76 : (__index % 5) == 3 ? 119 : (__index % 5) == 4 ? 67 : 64;
        }
        return new String(__buffer).intern();
    }
}
