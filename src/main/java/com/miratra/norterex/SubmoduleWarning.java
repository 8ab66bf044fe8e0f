/*
 * A startup warning telling the user that submodule push behavior is now set in the repository
 * settings and that the system property behind the warning can be removed. It keeps no launcher
 * reference and writes no footer after its two paragraphs.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.EditAction;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.MessageQueue;
import norterex.StartupWarning;

class SubmoduleWarning extends StartupWarning {
    SubmoduleWarning(String stateName, String notificationName, String notificationText, MessageSeverity messageSeverity, EditAction actionEdit, boolean defaultDisabled, MessageQueue nextWarning) {
        super(stateName, notificationName,     notificationText, messageSeverity,     actionEdit,     defaultDisabled,     nextWarning);
    }

    @Override
    public void fillLines(@NotNull MessageSink sink) {
        sink.append("You can now configure submodule push behavior in the Repository settings.");
        sink.appendLineBreaks(2);
        sink.append("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
    }
}
