package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.miratra.norterex.OpenRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandServerTest {
    @TempDir
    Path settingsDir;

    /**
     * Job: a second start finds the instance lock held, hands its request to the first instance
     * through the command server, and the first instance opens it.
     */
    @Test
    void secondStartHandsItsRequestToTheRunningInstance() throws Exception {
        InstanceLock first = new InstanceLock(CommandServer.getLockFile(settingsDir));
        assertTrue(first.tryLock(true, false));
        BlockingQueue<String> opened = new ArrayBlockingQueue<>(1);
        CommandHandlerRegistry registry = new CommandHandlerRegistry();
        CommandServerHandle server = CommandServer.install(settingsDir, Executors.newCachedThreadPool());
        try {
            server.addHandler(registry);
            server.addHandler(new CommandEcho());
            registry.setTarget(new Object());
            server.addHandler(new WindowCommandHandler(opened::add));
            server.addHandler(new CommandServerCommand());

            // the second start runs in another process, where the OS lock is refused
            // (within one JVM, the overlapping lock is refused the same way)
            assertFalse(new InstanceLock(CommandServer.getLockFile(settingsDir)).tryLock(true, false));
            assertTrue(CommandServer.sendRequest(new OpenRequest(OpenTarget.project, "/repos/a", null), settingsDir));
            assertEquals("/repos/a", opened.poll(5, TimeUnit.SECONDS));
        } finally {
            CommandServer.stop();
        }
    }

    @Test
    void requestFailsWithoutRunningInstanceAndUnknownCommandsAreRefused() throws Exception {
        assertFalse(CommandServer.sendRequest(new OpenRequest(OpenTarget.project, null, null), settingsDir));
        CommandServerHandle server = CommandServer.install(settingsDir, Executors.newCachedThreadPool());
        try {
            server.addHandler(new CommandEcho());
            server.addHandler(new CommandServerCommand());
            assertEquals("a b", CommandServer.send(settingsDir, "echo", "a", "b"));
            assertTrue(CommandServer.send(settingsDir, "nope").startsWith("error"));
            // no blame handler: the request is not accepted, so the second start would not exit
            assertFalse(CommandServer.sendRequest(new OpenRequest(OpenTarget.blame, "/repos/a/f.txt:3", null), settingsDir));
        } finally {
            CommandServer.stop();
        }
        assertNull(CommandServer.send(settingsDir, "echo"));
    }
}
