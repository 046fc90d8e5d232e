package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;

/** The choice of no phone sign-in for a domain. */
public interface NoneServiceView {

    LongTaskView operationView();

    interface Listener {

        /** @return whether the view stands for the domain's current service */
        boolean onInit(NoneServiceView view, ServiceDescriptor selected);

        /** @return the domain's phone sign-in service once submitted */
        ServiceDescriptor onSubmit(NoneServiceView view, EventContext context,
                String serviceName, ServiceDescriptor selected) throws Exception;
    }
}
