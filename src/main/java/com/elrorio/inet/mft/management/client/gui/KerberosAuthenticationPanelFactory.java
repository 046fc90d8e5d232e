package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: nothing else in the first commit (descriptor, editor, message or server factory) names a Kerberos sign-in.
 */
public final class KerberosAuthenticationPanelFactory {

    public KerberosAuthenticationPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
