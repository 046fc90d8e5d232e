package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

/** Picks the locale of a language to add to the web service. */
public interface LocaleView {

    void show(Listener listener);

    void hide();

    void setLocales(Locale[] locales);

    Locale getLocale();

    interface Listener {

        void onSubmit(LocaleView view);

        void onCancel(LocaleView view);
    }
}
