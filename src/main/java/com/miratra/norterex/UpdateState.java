package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.LicenseInfo;
import norterex.LicenseTier;

/**
 * What the update check needs to know of the licence, filled once the licence setup is done.
 */
public final class UpdateState {
    private LicenseInfo licenseInfo;
    private boolean licenseChanged;

    private UpdateState() {
    }

    @NotNull
    public static UpdateState create() {
        return new UpdateState();
    }

    /**
     * licenseChanged: the setup dialog entered a licence in this start.
     */
    public void init(@NotNull LicenseInfo licenseInfo, @NotNull LicenseTier tier, @Nullable Object gitSettings, boolean licenseChanged) {
        this.licenseInfo = licenseInfo;
        this.licenseChanged = licenseChanged;
    }

    /**
     * Updates are offered to licensed users only; false before {@link #init}.
     */
    public boolean isUpdateAllowed() {
        return licenseInfo != null && licenseInfo.isLicensed();
    }

    public boolean isLicenseChanged() {
        return licenseChanged;
    }
}
