package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface PhoneAuthenticationView {

    public ServiceLookupResult[] getSubviews();
    public void showSubview(String s);
    public ServiceDescriptor getDescriptor();
    public void setDescriptor(ServiceDescriptor serviceDescriptor);
    public String getSubviewName();
    public void setSubviewName(String s);
}
