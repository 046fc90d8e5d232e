/*
 * Dialog that wraps a KeystorePanel built from the given certificate, public key, key pair and PGP
 * stores plus the fips array, and reads the edited stores back through that panel. It is created
 * with no parent window, and instead of packing to its content it takes a fixed 700 by 500 size.
 * Each getter casts content to KeystorePanel and delegates, so content must stay the panel passed
 * to the super constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class KeystoreDialog extends StandardDialog {

    /**
     * Resource key for the title, built at class load and localized through StringResource in the
     * constructor.
     */
    private static final String title = decodeStrings(toXorChars(""));

    public KeystoreDialog(
            EventContext context,
            CertificateMap certificateMap,
            PublicKeyMap publicKeyMap,
            KeyPairMap keyPairMap,
            PgpKeystore pgpKeystore,
            String[] fips) {
        super(
                null,
                new StringResource(context, title).toString(),
                new KeystorePanel(context, certificateMap, publicKeyMap, keyPairMap, pgpKeystore, fips),
                context
        );
        // Packing is turned off and an explicit size is set, so the window size does not follow
        // the panel's preferred size.
        packed = false;
        setSize(700, 500);
    }

    public CertificateMap getCertificateMap() {
        return ((KeystorePanel) content).getCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return ((KeystorePanel) content).getPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return ((KeystorePanel) content).getKeyPairMap();
    }

    public PgpKeystore getPgpKeystore() {
        return ((KeystorePanel) content).getPgpKeystore();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0xf; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0xf;
        return cs;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeStrings(char[] ss) {
        // The key is chosen by position modulo 5, so the sixth character reuses the key of the
        // first.
        for (int xi = 0, xl = ss.length; xi < xl; xi++) {
            int key;
            switch (xi % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 15;
                    break;
            }
            ss[xi] ^= key;
        }
        return new String(ss).intern();
    }
}
