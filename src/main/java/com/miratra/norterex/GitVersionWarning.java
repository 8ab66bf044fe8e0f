/*
 * Startup notice for a Git executable whose probed version is below the recommended one.
 * RemoteVersionChecker builds it with the executable path and version. describe writes the path,
 * the version and the recommended minimum, followed by an Open Preferences link and a postpone
 * link. handleAction opens the executable preferences page through the SetupCheck callback and
 * leaves other actions to the base class.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ApplicationThread;
import norterex.GitVersionSupport;
import norterex.MessageSeverity;
import norterex.MessageSink;
import com.miratra.io.PathFormatter;
import norterex.Platform;
import norterex.PreferencesPage;
import norterex.EditAction;
import norterex.ProductInfo;
import norterex.SetupCheck;
import norterex.StartupTask;
import norterex.MessageQueue;

class GitVersionWarning extends StartupTask {
  final Path gitExecutable;
  final String version;

  final SetupCheck callback;
  final RemoteVersionChecker checker;

  GitVersionWarning(RemoteVersionChecker checker, String id, String title, String message, MessageSeverity severity, EditAction privacy, boolean offerDontShowAgainButton, MessageQueue start,
                    Path gitExecutable, String version, SetupCheck callback) {
    super(id, title, message, severity, privacy, offerDontShowAgainButton, start);

    this.checker = checker;
    this.gitExecutable = gitExecutable;
    this.version = version;
    this.callback = callback;
  }

  @Override
  public void describe(@NotNull MessageSink sink) {
    sink.append("The Git executable (");
    sink.append(PathFormatter.format(gitExecutable));
    sink.append(", version ");
    sink.append(version);
    sink.append(") configured in the ");
    sink.append(ProductInfo.getName());
    sink.append(" preferences might cause problems with GitHub.");
    sink.appendLineBreaks(2);
    sink.append("It is recommended to update to at least version ");
    sink.append(GitVersionSupport.RECOMMENDED_VERSION);
    // The suggestion to pick the bundled Git is added only where the platform has one. Otherwise
    // the sentence ends right after the recommended version.
    if (!Platform.lacksBundledGit()) {
      sink.append(", e.g., by selecting the Git bundled with ");
      sink.append(ProductInfo.getName());
    }
    sink.append(".");
    sink.appendLineBreaks(2);

    // "preferences" is the key matched in handleAction, so the two strings must agree.
    appendActionLink("Open Preferences", "preferences", sink);
    appendSeparator(sink);
    appendPostponeLink(sink);
  }

  @Override
  public void handleAction(@NotNull String action) {
    if (action.equals("preferences")) {
      // The page opens in the UI context of the default application thread at the moment of the
      // click.
      callback.showPreferences(PreferencesPage.EXECUTABLE, ApplicationThread.getDefault().getUiContext());
    } else {
      super.handleAction(action);
    }
  }

  @Override
  protected void configureDelay() {
    // Same postpone delay value as BackgroundFetchNotice.
    setPostponeDelay(7);
  }
}
