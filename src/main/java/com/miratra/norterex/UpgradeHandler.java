/*
 * Answers upgrade questions using the given license info, options and UI context. Upgrades are
 * always allowed, validity at a date is checked through LicenseStore, and the upgrade itself is a
 * migration run by a new InstanceCoordinator.
 */
package com.miratra.norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import norterex.InstallInfo;
import norterex.InstanceCoordinator;
import norterex.LicenseInfo;
import norterex.LicenseManager;
import norterex.LicenseStore;
import norterex.LogFactory;
import norterex.MessageDialogs;
import norterex.Options;
import norterex.UiContext;
import norterex.UpgradeCallback;
import norterex.UpgradeException;

class UpgradeHandler implements UpgradeCallback {
    final LicenseInfo context;
    final Options transaction;
    final UiContext frame;

    UpgradeHandler(LicenseInfo context, Options transaction, UiContext frame) {
        this.context = context;
        this.transaction = transaction;
        this.frame = frame;
    }

    @Override
    public boolean canUpgrade() {
        return true;
    }

    @Override
    public boolean isValidAt(@NotNull String name, @NotNull Date dateDate) {
        // The name argument is ignored, so only the stored license info and the date decide the
        // result.
        return LicenseStore.isValid(this.context, dateDate);
    }

    @Override
    public boolean upgrade(@NotNull String actionTitle, @NotNull String dirName, int mode, @NotNull LicenseManager licenseManager) {
        InstanceCoordinator coordinator = new InstanceCoordinator(this.transaction);
        try {
            coordinator.migrate(InstallInfo.getCurrent(), mode, dirName, licenseManager);
            return true;
        } catch (UpgradeException e) {
            LogFactory.getLogger("norterex.startup").error(e.getMessage(), e);
            MessageDialogs.showError("sgApplicationUpgradeError", "Upgrade", e.getMessage(), e.getDetails(), true, this.frame);
            return false;
        }
    }
}
