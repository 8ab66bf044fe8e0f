/*
 * Adapts a PreferencesHost to the PreferencesProvider interface: settings come from the
 * constructor, while preferences, fonts, theme and colors are read from the host on every call.
 * Text component listeners are kept in a list and receive the host's current text component
 * settings when added, and again, followed by refresh, whenever the selection context reports a
 * change under its text component settings key.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.FontSettings;
import norterex.PreferencesModel;
import norterex.Options;
import norterex.ConfigModel;
import norterex.PreferencesHost;
import norterex.TextComponentListener;
import norterex.PreferencesProvider;
import norterex.Theme;
import norterex.DisplayColors;
import norterex.DisplayColorsFactory;
import norterex.SelectionContext;

final class PreferencesContext implements PreferencesProvider {
    private final Options settings;
    private final PreferencesHost host;
    private final List listeners = new ArrayList();

    public PreferencesContext(Options settings, PreferencesHost host, SelectionContext context) {
        this.settings = settings;
        this.host = host;
        context.addChangeListener("settings.preferences.textcomponents", (value) -> {
            this.notifyListeners();
        });
    }

    @Override
    public Options getSettings() {
        return this.settings;
    }

    @Override
    public PreferencesModel getPreferences() {
        return this.host.getPreferences();
    }

    @Override
    public ConfigModel getConfig() {
        // Returns the same object as getPreferences, seen as a ConfigModel.
        return this.host.getPreferences();
    }

    @Override
    public DisplayColors createTheme(Display display) {
        return DisplayColorsFactory.create(this.host.getColorSettings(), display);
    }

    @Override
    public void addListener(TextComponentListener listener) {
        // Settings are applied before the listener is stored, so a new listener starts in step
        // with the host but gets no refresh until the next change.
        listener.apply(this.host.getTextComponentSettings());
        // The list allows duplicates: a listener added twice is notified twice, and removeListener
        // removes only one occurrence.
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(TextComponentListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public FontSettings getFonts() {
        return this.host.getPreferences().getFonts();
    }

    @Override
    public int getFontSize() {
        return this.host.getPreferences().getFontSize();
    }

    @Override
    @NotNull
    public Theme getTheme() {
        return this.host.getTheme();
    }

    private void notifyListeners() {
        for (TextComponentListener listener : (List<TextComponentListener>) this.listeners) {
            // Settings are fetched again for each listener, so every listener sees the host's
            // values at that moment.
            listener.apply(this.host.getTextComponentSettings());
            listener.refresh();
        }
    }
}
