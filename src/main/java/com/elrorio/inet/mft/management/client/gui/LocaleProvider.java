package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import java.util.Locale;

/** Asks for the language the client shows dates and numbers in. */
public final class LocaleProvider extends AbstractEvent {

    private ThemeLocaleSettings settings;

    public LocaleProvider(EventContext context) {
        super(context);
    }

    public LocaleProvider getClientSettings() {
        iterateHandlers();
        return this;
    }

    /** @return the theme and language the client shows itself in (the default language where none is set) */
    public ThemeLocaleSettings getDisplaySettings() {
        return settings != null ? settings : new ThemeLocaleSettings(null, Locale.getDefault());
    }

    public void setDisplaySettings(ThemeLocaleSettings settings) {
        this.settings = settings;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((Handler) handler).handle(this);
    }

    /** Tells the theme and language of the client. */
    public interface Handler extends EventHandler {

        void handle(LocaleProvider request);
    }
}
