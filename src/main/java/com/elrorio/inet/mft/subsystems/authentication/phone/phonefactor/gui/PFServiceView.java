package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;

/** Edits the PhoneFactor sign-in service of a domain. */
public interface PFServiceView {

    String getLicenseDirectory();

    void setLicenseDirectory(String directory);

    String getPassword();

    void setPassword(String password);

    String getPasswordConfirmation();

    void setPasswordConfirmation(String passwordConfirmation);

    boolean isInternationalCallsAllowed();

    void setInternationalCallsAllowed(boolean allowed);

    void showBadLicenseDirectoryError();

    void showBadPasswordError();

    void showPasswordsNotEqualError();

    String selectLicenseDirectory() throws CancellationException;

    LongTaskView applyingView();

    interface Listener {

        /** @return whether the view stands for the domain's current service */
        boolean onInit(PFServiceView view, ServiceDescriptor descriptor);

        /** @return the domain's phone sign-in service once submitted */
        ServiceDescriptor onSubmit(PFServiceView view, EventContext context,
                String domainName, ServiceDescriptor descriptor) throws Exception;

        void onSelectLicenseDirectory(PFServiceView view);
    }
}
