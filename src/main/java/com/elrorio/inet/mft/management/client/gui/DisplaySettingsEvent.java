package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Gives the client the theme and language the user chose, to show itself in and to save. */
public final class DisplaySettingsEvent extends AbstractEvent {

    private final ThemeLocaleSettings settings;

    public DisplaySettingsEvent(EventContext context, ThemeLocaleSettings settings) {
        super(context);
        Assert.notNull(settings);
        this.settings = settings;
    }

    public ThemeLocaleSettings getSettings() {
        return settings;
    }

    public DisplaySettingsEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Applies and saves the client's theme and language. */
    public interface Handler extends EventHandler {
        void handle(DisplaySettingsEvent event);
    }
}
