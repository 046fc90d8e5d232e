package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CancellationException;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.io.File;

/** Checks the PhoneFactor settings of the view and sets them as the domain's phone sign-in service. */
public class PFServicePresenter implements PFServiceView.Listener {

    private static final ManagerMsgAssembler[] assemblers = { new ReplaceServiceMessage.Assembler() };

    public boolean onInit(PFServiceView view, ServiceDescriptor descriptor) {
        if (!(descriptor instanceof PFServiceDescriptor)) {
            return false;
        }
        PFServiceDescriptor pf = (PFServiceDescriptor) descriptor;
        view.setLicenseDirectory(pf.getLicenseDirectory());
        view.setPassword(pf.getPassword());
        view.setPasswordConfirmation(pf.getPassword());
        view.setInternationalCallsAllowed(pf.isInternationalCallsAllowed());
        return true;
    }

    public ServiceDescriptor onSubmit(PFServiceView view, EventContext context,
            final String domainName, final ServiceDescriptor descriptor) throws Exception {
        String directory = view.getLicenseDirectory();
        if (!StringTools.isValidString(directory) || !new File(directory).isDirectory()) {
            view.showBadLicenseDirectoryError();
            throw new CancellationException();
        }
        if (!StringTools.isValidString(view.getPassword())) {
            view.showBadPasswordError();
            throw new CancellationException();
        }
        if (!view.getPassword().equals(view.getPasswordConfirmation())) {
            view.showPasswordsNotEqualError();
            throw new CancellationException();
        }
        final PFServiceDescriptor service = new PFServiceDescriptor(directory, view.getPassword(),
                view.isInternationalCallsAllowed());
        try {
            new SendMessageRequest(context, assemblers, new SendMessageRequest.Message() {
                public ManagerMsg create(Session session) {
                    return ReplaceServiceMessage.createOutgoing(session, domainName, descriptor, service);
                }
            }).perform();
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
        return service;
    }

    public void onSelectLicenseDirectory(PFServiceView view) {
        try {
            view.setLicenseDirectory(view.selectLicenseDirectory());
        } catch (CancellationException e) {
            // the directory stays
        }
    }
}
