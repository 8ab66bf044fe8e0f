/*
 * A startup warning that names the detected GTK3 theme and GTK version and tells the user which
 * line to add to the launcher's VM options file. Constructor arguments other than the two strings
 * go to StartupWarning.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.io.PathText;
import norterex.EditAction;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.MessageQueue;
import norterex.StartupWarning;
import norterex.ValueUtil;

class GtkThemeWarning extends StartupWarning {
    final String themeName;
    final String gtkVersion;

    final NorteRexLauncher owner;

    GtkThemeWarning(NorteRexLauncher owner, String stateName,     String notificationName, String notificationText, MessageSeverity messageSeverity, EditAction actionEdit, boolean defaultDisabled, MessageQueue nextWarning, String themeName, String gtkVersion) {
        super(stateName, notificationName, notificationText, messageSeverity, actionEdit, defaultDisabled, nextWarning);

        this.owner = owner;

        this.themeName = themeName;
        this.gtkVersion = gtkVersion;
    }

    @Override
    public void fillLines(@NotNull MessageSink sink) {
        sink.append("Following GTK3 theme was detected: ");
        // A null theme or version prints as "none" instead of failing.
        sink.append(ValueUtil.firstNonNull(themeName, "none"));
        sink.append(" (GTK version: ");
        sink.append(ValueUtil.firstNonNull(gtkVersion, "none"));
        sink.append(").");
        sink.appendLineBreaks(2);
        sink.append("If you experience some strange GUI problems, please try to add following line to ");
        // The path comes from the owning launcher. Its spaces become non-breaking spaces so the
        // displayed path is not wrapped at a space.
        sink.append(PathText.toDisplayString(owner.vmOptionsPath).replace(' ', '\u00a0'));
        sink.append(":");
        sink.appendLineBreaks(2);
        sink.append("org.eclipse.swt.internal.gtk.noThemingFixes=true");
        sink.appendLineBreaks(2);
        // The footer comes last, after the suggested line and two breaks.
        appendFooter(sink);
    }
}
