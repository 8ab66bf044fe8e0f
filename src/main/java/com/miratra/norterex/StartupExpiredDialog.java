/*
 * Builds the buttons of an expiry dialog: a download link, Exit, and optionally a Continue button
 * that stays disabled until a countdown ends. The caller passes a one-element array and learns
 * from its first element whether Continue was chosen, since Continue and Exit both close the
 * dialog with code 2.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

import norterex.OpenUrlAction;
import norterex.BuildFlags;
import norterex.LoggingInit;
import norterex.CacheCleaner;
import norterex.DialogComposite;
import norterex.ButtonRole;
import norterex.UiContext;
import norterex.DialogLayout;

public final class StartupExpiredDialog extends CacheCleaner {
    /**
     * Countdown length: 3 seconds in development builds, 30 otherwise.
     */
    static final int countdownSeconds = BuildFlags.DEVELOPMENT ? 3 : 30;
    private final String downloadUrl;
    private final boolean countdownEnabled;
    LoggingInit continueButton;
    final boolean[] continued;

    public StartupExpiredDialog(@NotNull String title, @NotNull String message, @NotNull String downloadUrl, boolean countdownEnabled, @NotNull String footer, @NotNull UiContext host, boolean[] continued) {
        super(DEFAULT_KIND, "sgStartupExpired", title, message, footer, host);
        this.downloadUrl = downloadUrl;
        this.countdownEnabled = countdownEnabled;
        this.continued = continued;
    }

    @Override
    protected Button createButtons(@NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        Button button = this.addActionButton(new OpenUrlAction("Download New Version", this.downloadUrl, "Open Browser", getShell()), ButtonRole.AFFIRMATION, parent, layout);
        if (this.countdownEnabled) {
            this.continueButton = new ContinueAction(this, "Continue (" + countdownSeconds + ")");

            // Starts disabled; CountdownTimer enables it and rewrites its label.
            this.continueButton.setEnabled(false);

            long startTime = System.currentTimeMillis();
            (new CountdownTimer(this, 100, true, getWidget(), startTime)).start();

            this.addActionButton(this.continueButton, ButtonRole.AFFIRMATION, parent, layout);
        }

        this.addButton("Exit", 2, ButtonRole.CANCEL, parent, layout);
        // The download button is returned, not the Continue or Exit button.
        return button;
    }

}
