package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks for the transfer limits of a session; without a service that sets them there are none.
 */
public class TransferLimitsRequest implements Request<TransferLimitsRequest.Handler> {

    private TransferLimits transferLimits;

    public TransferLimits getTransferLimits() {
        return transferLimits;
    }

    public void setTransferLimits(TransferLimits transferLimits) {
        Assert.notNull(transferLimits);
        this.transferLimits = transferLimits;
    }

    public boolean accept(Handler handler, EventContext context) throws Request.RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() {
        transferLimits = new TransferLimits(null, null, null, null);
    }

    public interface Handler extends Request.RequestHandler {

        boolean handle(TransferLimitsRequest request, EventContext context) throws Request.RequestException;
    }
}
