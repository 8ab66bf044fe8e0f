/*
 * Builds a borderless splash shell holding an image, a status label and a progress bar, centres it
 * on the primary monitor and returns a ProgressDialog that drives it. Every update is queued onto
 * the display's thread with asyncExec and dropped once the display or shell is disposed. A
 * display-wide Activate filter disposes the splash when any other shell activates, and the shell's
 * Dispose listener removes that filter again.
 */
package com.miratra.sc.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import norterex.ProgressDialog;

/**
 * The splash window shown while the program starts.
 */
public final class AppWindowFactory {
    private AppWindowFactory() {
    }

    /**
     * Opens the splash centred on the primary monitor: the image, a status text and a progress
     * bar barHeight pixels high. Its methods may be called from any thread. It closes itself when
     * another window becomes active.
     */
    @NotNull
    public static ProgressDialog createSplash(@NotNull Image image, @NotNull Display display, int barHeight) {
        // NO_TRIM leaves out title bar and border; ON_TOP keeps the splash above other windows.
        final Shell shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
        final GridLayout layout = new GridLayout();
        // Zero margins let the image and bar reach the shell's edges.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);
        new Label(shell, SWT.NONE).setImage(image);
        final Label text = new Label(shell, SWT.NONE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
        final GridData barData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // heightHint fixes the bar at barHeight pixels instead of its preferred height.
        barData.heightHint = barHeight;
        bar.setLayoutData(barData);
        // pack must come before getBounds, so the centring below uses the real preferred size.
        shell.pack();
        final Rectangle screen = display.getPrimaryMonitor().getBounds();
        final Rectangle size = shell.getBounds();
        // Example: a primary monitor at x 0, width 1920, and a shell 600 wide gives x = 0 + (1920
        // - 600) / 2 = 660.
        shell.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
        shell.open();
        final Listener closer = event -> {
            // Only a different shell closes the splash; the isDisposed check keeps it from being
            // disposed twice.
            if (event.widget instanceof Shell other && other != shell && !shell.isDisposed()) {
                shell.dispose();
            }
        };
        // A display filter sees the Activate events of every widget on this display, not only
        // those of the splash.
        display.addFilter(SWT.Activate, closer);
        // However the splash is disposed, the filter goes with it, so the closer never outlives
        // the shell.
        shell.addListener(SWT.Dispose, event -> display.removeFilter(SWT.Activate, closer));
        return new ProgressDialog() {
            @Override
            public void setText(String message) {
                onUi(() -> {
                    text.setText(message);
                    // layout(true) drops cached sizes so the label is measured again for the new
                    // text.
                    shell.layout(true);
                });
            }

            @Override
            public void update(long done, long total) {
                onUi(() -> {
                    // The maximum is set first because SWT clamps the selection to the current
                    // maximum: with a previous maximum of 100, done 150 of total 200 would
                    // otherwise show as 100.
                    bar.setMaximum((int) total);
                    bar.setSelection((int) done);
                });
            }

            private void onUi(Runnable runnable) {
                // asyncExec on a disposed display would throw, so the update is dropped instead.
                if (!display.isDisposed()) {
                    display.asyncExec(() -> {
                        // The splash can close between queueing and running, so its widgets are
                        // checked again on the UI thread.
                        if (!shell.isDisposed()) {
                            runnable.run();
                        }
                    });
                }
            }
        };
    }
}
