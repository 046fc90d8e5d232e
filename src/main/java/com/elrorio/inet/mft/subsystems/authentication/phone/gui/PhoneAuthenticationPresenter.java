/*
 * Drives a PhoneAuthenticationView for one domain. On init and on cancel it shows the first
 * subview whose init accepts the view's descriptor. On submit it asks the chosen subview to build
 * a new descriptor through the event context and domain. The view holds all the state; the
 * presenter keeps only the context and domain name, and both must be non-null.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PhoneAuthenticationPresenter implements PhoneAuthenticationView.Listener {

    private final EventContext context;
    private final String domainName;

    public PhoneAuthenticationPresenter(EventContext context, String domainName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void onInit(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        view.setDescriptor(descriptor);
        setSubview(view, descriptor);
    }

    public void onSubviewSelected(PhoneAuthenticationView view, String subview) {
        view.showSubview(subview);
    }

    public void onSubmit(PhoneAuthenticationView view, ServiceLookupResult subview) {
        try {
            // The descriptor and name are both set only after submit returns. An exception
            // therefore skips both lines, and the view's name still refers to the earlier subview.
            view.setDescriptor(subview.submit(context, domainName, view.getDescriptor()));
            view.setSubviewName(subview.getName());
        } catch (Exception e) {
            // submission failed; the current descriptor is kept
        }
    }

    public void onCancel(PhoneAuthenticationView view) {
        // Runs subview selection again against the last descriptor the view stored.
        setSubview(view, view.getDescriptor());
    }

    /**
     * The first subview in getSubviews order whose init returns true is chosen, so if two accept,
     * the earlier array entry wins. When none accepts, it returns false and leaves the name and
     * display unchanged.
     */
    private boolean setSubview(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        ServiceLookupResult subviews[] = view.getSubviews();
        int length = subviews.length;
        for (int i = 0; i < length; i++) {
            ServiceLookupResult subview = subviews[i];
            if (subview.init(descriptor)) {
                view.setSubviewName(subview.getName());
                view.showSubview(subview.getName());
                return true;
            }
        }
        return false;
    }
}
