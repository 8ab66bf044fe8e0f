package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.LicenseInfo;
import norterex.Options;
import norterex.UiContext;

/**
 * What the update check's dialog needs besides the server's answer: the licence it runs under
 * and where to show itself.
 */
public record RemoteVersionCheckerOptions(@NotNull LicenseInfo licenseInfo, @NotNull Options options, @NotNull UiContext uiContext) {
}
