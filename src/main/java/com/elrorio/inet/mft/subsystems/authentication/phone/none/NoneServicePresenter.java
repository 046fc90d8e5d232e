/*
 * Handles the panel's callbacks: init succeeds only when no service is selected, and submit runs a
 * DeleteServiceTask for the selected service inside the view's long-task view, firing an
 * ErrorEvent if it fails.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.ServiceRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.util.concurrent.ExecutionException;

public class NoneServicePresenter implements NoneServiceView.Listener {
    public static int counter;

    public boolean onInit(NoneServiceView view, ServiceDescriptor selected) {
        // True only when the descriptor is null.
        return selected == null;
    }

    public ServiceDescriptor onSubmit(NoneServiceView view, EventContext context,
            String serviceName, ServiceDescriptor selected) throws Exception {
        try {
            DeleteServiceTask.run(new ServiceRequest(context, serviceName, selected), view.operationView());
        } catch (ExecutionException e) {
            // The failure is both reported through an ErrorEvent and rethrown, so the panel's
            // submit wraps it in a ServiceException; CancellationException is not caught here and
            // propagates unchanged.
            new ErrorEvent(context, e, true).fire();
            throw e;
        }

        // Success always yields null, leaving no descriptor selected.
        return null;
    }
}
