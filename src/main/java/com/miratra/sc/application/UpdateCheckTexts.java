package com.miratra.sc.application;

/**
 * Texts of the update check.
 */
public final class UpdateCheckTexts {
    public static final String TITLE = "Check for Updates...";

    private UpdateCheckTexts() {
    }
}
