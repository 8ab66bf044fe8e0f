/*
 * Makes the menu action that opens the settings directory with the desktop's associated program,
 * and shows an error dialog naming the directory when the launch fails.
 */
package com.miratra.sc.application;

import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

import norterex.LoggingInit;
import norterex.MessageDialogs;
import norterex.UiContext;

/**
 * The application's own menu item: shows the settings directory in the desktop's file manager.
 */
public final class ApplicationActions {
    private ApplicationActions() {
    }

    @NotNull
    public static LoggingInit create(@NotNull AppDirectories directories, @NotNull UiContext uiContext) {
        return new LoggingInit("Show Settings Directory") {
            @Override
            protected void perform() {
                final Path dir = directories.getSettingsDir();
                // Program.launch returns false when nothing could be started for the path; the
                // directory is read anew on each run.
                if (!Program.launch(dir.toString())) {
                    MessageDialogs.showError("showSettingsDirectory", "Show Settings Directory", "The settings directory " + dir + " could not be shown.", null, false, uiContext);
                }
            }
        };
    }
}
