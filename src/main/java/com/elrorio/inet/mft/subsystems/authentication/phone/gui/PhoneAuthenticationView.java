/*
 * Contract between a phone-authentication panel and its presenter. The view exposes its subviews
 * and stores the current descriptor and subview name. The Listener receives the init,
 * subview-selection, submit and cancel callbacks, and each call passes the view in.
 */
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

    /**
     * PhoneAuthenticationPanel calls onInit from its constructor and calls the other methods from
     * combo and button events.
     */
    public interface Listener {

        public void onInit(PhoneAuthenticationView phoneauthenticationview, ServiceDescriptor servicedescriptor);

        public void onSubviewSelected(PhoneAuthenticationView phoneauthenticationview, String s);

        public void onSubmit(PhoneAuthenticationView phoneauthenticationview, ServiceLookupResult servicelookupresult);

        public void onCancel(PhoneAuthenticationView phoneauthenticationview);
    }
}
