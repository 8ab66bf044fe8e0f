/*
 * A dialog opener whose createDialog hands back the UpdateCheck given at construction, so every
 * call returns that same instance instead of a new dialog.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DialogOpener;
import norterex.UpdateCheck;

class SettingsTask extends DialogOpener {
    final UpdateCheck settings;

    SettingsTask(UpdateCheck settings) {
        super();
        this.settings = settings;
    }

    @Override
    @NotNull
    protected UpdateCheck createDialog() {
        UpdateCheck result = this.settings;
        return result;
    }
}
