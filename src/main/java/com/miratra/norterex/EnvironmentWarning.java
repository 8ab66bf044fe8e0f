/*
 * A startup warning saying that Git commands see different environment variables than a terminal
 * does. The notification settings pass straight to the StartupWarning constructor, and fillLines
 * supplies only the body text.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.EditAction;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.MessageQueue;
import norterex.ProductInfo;
import norterex.StartupWarning;

class EnvironmentWarning extends StartupWarning {
    final NorteRexLauncher owner;

    EnvironmentWarning(NorteRexLauncher owner, String stateName,    String notificationName,     String notificationText, MessageSeverity messageSeverity,     EditAction actionEdit,     boolean defaultDisabled,     MessageQueue nextWarning) {
        super(stateName,         notificationName,     notificationText,         messageSeverity,         actionEdit, defaultDisabled,         nextWarning);

        this.owner = owner;
    }

    @Override
    public void fillLines(@NotNull MessageSink sink) {
        // Two line breaks separate the statement from the request, which reads the product name
        // and support address from ProductInfo each time the text is filled.
        sink.append("Git commands will be executed with different environment variables than from a Terminal.");
        sink.appendLineBreaks(2);
        sink.append("This might indicate a bug. Please contact the "
                + ProductInfo.getProductName()
                + " support at "
                + ProductInfo.getSupportAddress()
                + " by providing the output of the 'printenv' command. Thanks in advance.");
    }
}
