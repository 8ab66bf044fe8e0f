/*
 * Adds an item to the display's system tray, with the app image and the given name as its tooltip,
 * and forwards each selection of it to the tray icon's clicked(). Each call to install adds one
 * more item.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;

import norterex.RepositoryRef;
import norterex.TrayIcon;
import norterex.UiContext;

/**
 * Puts the app's icon into the system tray (macOS only); selecting it calls the tray icon.
 */
final class TrayIconSetup {
    private final NorteRexLauncher owner;
    private final NorteRexApp app;
    private final UiContext uiContext;
    private final TrayIcon trayIcon;

    TrayIconSetup(@NotNull NorteRexLauncher owner, @NotNull NorteRexApp app, @NotNull UiContext uiContext, @NotNull TrayIcon trayIcon) {
        this.owner = owner;
        this.app = app;
        this.uiContext = uiContext;
        this.trayIcon = trayIcon;
    }

    void install(@NotNull String name, @NotNull RepositoryRef repositoryRef, @NotNull Display display) {
        final Tray tray = display.getSystemTray();
        // getSystemTray returns null where the platform has no tray; then no item is added and no
        // error is raised.
        if (tray == null) {
            return;
        }
        final TrayItem item = new TrayItem(tray, SWT.NONE);
        item.setToolTipText(name);
        item.setImage(AppPlatform.getAppImage());
        item.addListener(SWT.Selection, event -> trayIcon.clicked());
    }
}
