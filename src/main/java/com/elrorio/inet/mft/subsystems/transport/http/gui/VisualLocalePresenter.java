package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

import java.util.Locale;

/** Asks the user for one of the locales given. */
public class VisualLocalePresenter implements LocaleView.Listener {

    private final LocaleView view;
    private Locale locale;

    public VisualLocalePresenter(LocaleView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /** @return the locale picked (the view is modal) */
    public Locale select(Locale[] locales) throws CancellationException {
        locale = null;
        view.setLocales(locales);
        view.show(this);
        if (locale == null) {
            throw new CancellationException();
        }
        return locale;
    }

    public void onSubmit(LocaleView view) {
        locale = view.getLocale();
        if (locale != null) {
            view.hide();
        }
    }

    public void onCancel(LocaleView view) {
        locale = null;
        view.hide();
    }
}
