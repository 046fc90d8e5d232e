/*
 * Runs a ServiceRequest as a background callable with progress reporting, and turns an error
 * recorded on the request into a thrown exception. The static run overloads wrap a new task in
 * VisualCallable.call together with a view. call reports 0, runs the request synchronously,
 * reports 100 and only then checks the request for an error.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.ServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class DeleteServiceTask implements Callable<ServiceRequest> {

    private final ServiceRequest request;
    private final ProgressListener listener;

    public static ServiceRequest run(
            ServiceRequest request, ProgressListener listener,
            VisualCallable.View view) throws ExecutionException, CancellationException {
        return VisualCallable.call(new DeleteServiceTask(request, listener), view);
    }

    /**
     * Works because a LongTaskView serves as both the ProgressListener and the
     * VisualCallable.View, so the same object is passed twice.
     */
    public static ServiceRequest run(ServiceRequest request,
            LongTaskView longTaskView) throws ExecutionException, CancellationException {
        return DeleteServiceTask.run(request, longTaskView, longTaskView);
    }

    /**
     * Both arguments are required, and each is checked by Assert.notNull before its field is set.
     */
    public DeleteServiceTask(ServiceRequest request, ProgressListener listener) {
        Assert.notNull(request);
        this.request = request;

        Assert.notNull(listener);
        this.listener = listener;
    }

    public ServiceRequest call() throws Exception {
        int counter = NoneServicePresenter.counter;
        listener.setProgress(0);
        // There are no intermediate progress updates, since the whole request runs in this single
        // call.
        request.run();
        listener.setProgress(100);

        // 100 is reported even for a failed request, because the error is inspected only
        // afterwards; the error text becomes the message of a plain Exception thrown from call.
        if (request.getError() != null) {
            throw new Exception(request.getError());
        }

        if (AbstractEvent.counter != 0) {
            counter++;
            NoneServicePresenter.counter = counter;
        }

        // Returns the same request object that was passed in, so callers read results from it.
        return request;
    }
}
