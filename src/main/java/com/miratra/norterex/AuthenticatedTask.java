/*
 * Opens a startup dialog built from connection details captured at construction. createDialog
 * combines the stored name, location, url, secure flag, proxy and flag array with the UI context
 * of the application thread. When configure is set, it adds one extra option at the default anchor
 * before returning the dialog.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.io.FlagSet;
import norterex.AbstractDialog;
import norterex.DialogAnchor;
import norterex.ApplicationThread;
import norterex.CacheCleaner;
import norterex.DialogOpener;

class AuthenticatedTask extends DialogOpener {
    final String name;
    final String location;
    final String url;
    final boolean secure;
    final String proxy;
    final boolean[] flags;
    final boolean configure;
    final NorteRexLauncher owner;

    AuthenticatedTask(NorteRexLauncher owner, String name, String location, String url, boolean secure, String proxy, boolean[] flags, boolean configure) {
        super();
        this.owner = owner;
        this.name = name;
        this.location = location;
        this.url = url;
        this.secure = secure;
        this.proxy = proxy;
        this.flags = flags;
        this.configure = configure;
    }

    @Override
    @NotNull
    protected AbstractDialog createDialog() {
        // The UI context is looked up each time a dialog is built, not when the task is created.
        CacheCleaner cacheCleaner = new StartupExpiredDialog(this.name, this.location, this.url, this.secure, this.proxy, ApplicationThread.getInstance().getUiContext(), this.flags);
        if(this.configure) {
            cacheCleaner.addOption(new FlagSet(false, true, false), DialogAnchor.DEFAULT);
        }
        return cacheCleaner;
    }
}
