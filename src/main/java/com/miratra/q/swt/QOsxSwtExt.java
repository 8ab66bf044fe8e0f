package com.miratra.q.swt;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * macOS only: receives the URLs the system opens the program with (SWT's OpenUrl event).
 */
public final class QOsxSwtExt {
    private QOsxSwtExt() {
    }

    /**
     * Hands later URLs to the handler and returns a URL already pending at start (null: none).
     */
    @Nullable
    public static String register(@NotNull Consumer<String> handler, @NotNull Display display) {
        final String[] pending = new String[1];
        final boolean[] started = new boolean[1];
        display.addListener(SWT.OpenUrl, event -> {
            if (started[0]) {
                handler.accept(event.text);
            } else {
                pending[0] = event.text;
            }
        });
        while (display.readAndDispatch()) {
            // deliver the events that are already queued, among them a URL the program was started with
        }
        started[0] = true;
        return pending[0];
    }
}
