package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import javax.swing.JButton;

/** A button whose text, tooltip and mnemonic come from the string resources. */
final class LocalizedButton extends JButton {

    /**
     * @param resources the keys of the text, the tooltip and the mnemonic of the button
     */
    public LocalizedButton(EventContext context, String[] resources) {
        setText(new StringResource(context, resources[0]).toString());
        if (resources.length > 1) setToolTipText(new StringResource(context, resources[1]).toString());
        if (resources.length > 2) {
            String mnemonic = new StringResource(context, resources[2]).toString();
            if (mnemonic != null && mnemonic.length() > 0) setMnemonic(mnemonic.charAt(0));
        }
    }
}
