package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the web service of a domain for one of its images (logo, icons) by name.
 */
public class GetDomainImageRequest extends AbstractEvent {
    private final String domainName;
    private final String imageName;
    private byte[] imageData;

    public GetDomainImageRequest(EventContext context, String domainName, String imageName) {
        super(context);
        this.domainName = domainName;
        this.imageName = imageName;
    }

    public GetDomainImageRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getImageName() {
        return imageName;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainImageRequest request);
    }
}
