package com.miratra.dvcs.transport.ssh;

import java.io.PrintStream;

import org.jetbrains.annotations.Nullable;

/**
 * Where the SSH transports write their connection log (git-ssh.log); null when logging is off.
 */
public final class SshLogging {
    private static volatile PrintStream logStream;

    private SshLogging() {
    }

    public static void setLogStream(@Nullable PrintStream stream) {
        logStream = stream;
    }

    @Nullable
    public static PrintStream getLogStream() {
        return logStream;
    }
}
