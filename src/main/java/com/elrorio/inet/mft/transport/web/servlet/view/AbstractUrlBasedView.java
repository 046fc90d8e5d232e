package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

/**
 * A view that renders the resource at a URL.
 */
public abstract class AbstractUrlBasedView extends AbstractView {
    private String url;

    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.notNull(url);
        this.url = url;
    }
}
