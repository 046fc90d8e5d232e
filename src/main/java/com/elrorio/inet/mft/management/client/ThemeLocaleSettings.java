package com.elrorio.inet.mft.management.client;

import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * The look (theme) and the language the manager client shows itself in.
 */
public final class ThemeLocaleSettings {

    private ThemeInfo theme;
    private Locale locale;

    public ThemeLocaleSettings() {
    }

    public ThemeLocaleSettings(ThemeInfo theme, Locale locale) {
        this.theme = theme;
        this.locale = locale;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
