package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import norterex.LogFactory;
import norterex.Logger2;
import norterex.MessageQueue;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.StartupWarning;

/**
 * Told by the file monitor when a repository cannot be watched (e.g. the system's limit of file
 * watches is reached): posts a notice that changes made with Git outside the program show only
 * after a refresh.
 */
public final class TriggerHandler {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.trigger");

    private final MessageQueue messageQueue;
    private final Supplier<Path> gitExecutable;

    public TriggerHandler(@NotNull MessageQueue messageQueue, @NotNull Supplier<Path> gitExecutable) {
        this.messageQueue = messageQueue;
        this.gitExecutable = gitExecutable;
    }

    public void watchFailed(@NotNull Path root, @NotNull IOException e) {
        LOG.warn("cannot watch " + root, e);
        final Path git = gitExecutable.get();
        new StartupWarning("file-monitor-failed", "File monitoring failed", "Changes in " + root + " are not noticed automatically.", MessageSeverity.WARNING, null, true, messageQueue) {
            @Override
            public void fillLines(@NotNull MessageSink sink) {
                sink.append("The directory " + root + " could not be watched for changes: " + e.getMessage());
                sink.newLines(2);
                sink.append("Changes made there with " + (git != null ? git : "git") + " outside " + "the program show after a refresh.");
                sink.newLines(2);
                appendFooter(sink);
            }
        }.post();
    }
}
