package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;

import javax.swing.JComponent;

public interface PhoneAuthenticationPanel$JComponentSubview
        extends ServiceLookupResult {

    JComponent asJComponent();
}
