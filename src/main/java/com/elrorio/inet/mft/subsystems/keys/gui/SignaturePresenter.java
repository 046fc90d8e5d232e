package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

/** Shows the signatures of a PGP public key in its view. */
public class SignaturePresenter implements SigatureView.Listener {

    private final SigatureView view;
    private Listener listener;

    public SignaturePresenter(SigatureView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void showSignatures(Listener listener, PGPPublicKey key, Collection<PGPSecretKeyRing> keys) {
        Assert.notNull(listener);
        this.listener = listener;
        Collection<PGPSignature> signatures = new ArrayList<PGPSignature>();
        for (Iterator i = key.getSignatures(); i.hasNext(); ) {
            signatures.add((PGPSignature) i.next());
        }
        view.setKey(key);
        view.setSignatures(keys, signatures);
        view.show(this);
    }

    public void onSubmit(SigatureView view) {
        view.hide();
        listener.onCompleted(this);
    }

    public interface Listener {

        void onCompleted(SignaturePresenter presenter);
    }
}
