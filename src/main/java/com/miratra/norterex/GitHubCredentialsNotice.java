/*
 * Startup notice with only a dismiss link: the constructor hands the id, title, message, severity,
 * privacy action, don't-show-again choice and queue to StartupTask. It adds no action handling, so
 * a click on the link goes to the base class.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.EditAction;
import norterex.MessageQueue;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.StartupTask;

/**
 * Startup notice: plain password credentials are stored although GitHub connections are set up as
 * hosting providers, which bring their own credentials.
 */
class GitHubCredentialsNotice extends StartupTask {
  final NorteRexLauncher startup;

  GitHubCredentialsNotice(NorteRexLauncher startup, String id, String title, String message, MessageSeverity severity, EditAction privacy, boolean offerDontShowAgainButton, MessageQueue start) {
    super(id, title, message, severity, privacy, offerDontShowAgainButton, start);
    this.startup = startup;
  }

  @Override
  public void describe(@NotNull MessageSink sink) {
    // The text is followed by two line breaks and then the dismiss link.
    sink.append("Passwords are stored for servers without a hosting provider, while GitHub is configured as hosting provider. The hosting provider's token is used for GitHub; consider removing the stored GitHub passwords in the Authentication preferences.");
    sink.appendLineBreaks(2);
    appendDismissLink(sink);
  }
}
