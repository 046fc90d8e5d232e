package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the Windows (NTLM) sign-in editor is offered by NtlmServiceDescriptorPanelFactory, which the client creates beside this one.
 */
public final class WindowsAuthenticationPanelFactory {

    public WindowsAuthenticationPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
