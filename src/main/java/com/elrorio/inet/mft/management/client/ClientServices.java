package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;
import java.util.Locale;

/** Asks the client for the service and event classes, the themes and the languages it knows. */
public final class ClientServices extends AbstractEvent {

    private Class[] classes = new Class[0];
    private Class[] eventClasses = new Class[0];
    private ThemeInfo[] themes = new ThemeInfo[0];
    private Locale[] locales = new Locale[0];

    public ClientServices(EventContext context) {
        super(context);
    }

    public ClientServices fire() {
        iterateHandlers();
        return this;
    }

    /** @return the classes of the services the server offers */
    public Class[] getClasses() {
        return classes;
    }

    /** @return the classes of the events triggers can react to */
    public Class[] getEventClasses() {
        return eventClasses;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public Locale[] getLocales() {
        return locales;
    }

    public void setAppearance(ThemeInfo[] themes, Locale[] locales) {
        this.themes = themes;
        this.locales = locales;
        setHandled();
    }

    public void setClasses(Class[] classes) {
        this.classes = classes;
        setHandled();
    }

    public void setEventClasses(Class[] eventClasses) {
        this.eventClasses = eventClasses;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Tells what the client knows of itself and the server. */
    public interface Handler extends EventHandler {

        void handle(ClientServices request);
    }
}
