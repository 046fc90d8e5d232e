package com.elrorio.inet;

/**
 * The second compression an SSH client offers (see {@link AlgorithmRegistry}): zlib, as
 * {@link DeflateFilter2} does it; the mode the registry sets says which way it goes,
 * {@link #MODE_ENCRYPT} deflates, {@link #MODE_DECRYPT} inflates.
 */
public class SecondaryCompression extends DeflateFilter2 {

    public SecondaryCompression() {
        super(false);
    }

    public void setMode(int mode) {
        super.setMode(mode);
        if (mode == MODE_ENCRYPT) {
            startDeflate();
        } else {
            stopDeflate();
        }
    }
}
