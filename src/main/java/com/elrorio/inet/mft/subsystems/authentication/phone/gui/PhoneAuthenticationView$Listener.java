package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface PhoneAuthenticationView$Listener {

    public void onInit(PhoneAuthenticationView phoneauthenticationview, ServiceDescriptor servicedescriptor);

    public void onSubviewSelected(PhoneAuthenticationView phoneauthenticationview, String s);

    public void onSubmit(PhoneAuthenticationView phoneauthenticationview, ServiceLookupResult servicelookupresult);

    public void onCancel(PhoneAuthenticationView phoneauthenticationview);
}
