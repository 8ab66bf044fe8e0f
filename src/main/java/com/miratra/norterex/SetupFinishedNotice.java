/*
 * Shows a one-button information box, titled with the product name, saying the program keeps
 * running in the menu bar after its last window closes; show() puts it on the display's active
 * shell.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import norterex.ProductInfo;

/**
 * Told once on macOS after the start: the program keeps running in the menu bar when its last
 * window closes.
 */
final class SetupFinishedNotice {
    private final NorteRexLauncher owner;
    private final Display display;
    private final NorteRexApp app;

    SetupFinishedNotice(@NotNull NorteRexLauncher owner, @NotNull Display display, @NotNull NorteRexApp app) {
        this.owner = owner;
        this.display = display;
        this.app = app;
    }

    void show() {
        final Shell shell = display.getActiveShell();
        // With no active shell nothing is shown, and the notice is skipped rather than postponed.
        if (shell == null) {
            return;
        }
        final MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText(ProductInfo.getName());
        box.setMessage(ProductInfo.getName() + " keeps running in the menu bar when its last window is closed.");
        // open() blocks until the user closes the box.
        box.open();
    }
}
