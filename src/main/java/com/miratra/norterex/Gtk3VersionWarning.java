/*
 * A startup warning that reports a detected GTK3 version and suggests workarounds. The constructor
 * forwards the notification settings to StartupWarning and keeps the version string, which
 * fillLines writes into the sink before the common footer.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.EditAction;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.MessageQueue;
import norterex.StartupWarning;

class Gtk3VersionWarning extends StartupWarning {
    final String gtkVersion;

    final NorteRexLauncher owner;

    Gtk3VersionWarning(NorteRexLauncher owner, String stateName, String notificationName, String notificationText, MessageSeverity messageSeverity, EditAction actionEdit,     boolean defaultDisabled, MessageQueue nextWarning, String gtkVersion) {
        super(stateName, notificationName, notificationText, messageSeverity, actionEdit, defaultDisabled, nextWarning);

        this.owner = owner;

        this.gtkVersion = gtkVersion;
    }

    @Override
    public void fillLines(@NotNull MessageSink sink) {
        sink.append("Following GTK3 version was detected: " + gtkVersion + ". Version 3.20+ is strongly recommended.");
        sink.appendLineBreaks(2);
        sink.append("If you experience some strange GUI problems, please ");
        // Only versions starting with "3." get the extra hint about the commented export line. For
        // example, "3.18.9" gets it, while any other string goes straight to the theme advice.
        if(gtkVersion.startsWith("3.")) {
            sink.append("remove the leading # from line");
            sink.appendLineBreaks(1);
            sink.append("#export SWT_GTK3=0");
            sink.appendLineBreaks(1);
            sink.append("or ");
        }
        sink.append("try to switch to Adwaita theme, e.g. by setting GTK_THEME in the norterex.sh launcher script.");
        sink.appendLineBreaks(2);
        appendFooter(sink);
    }
}
