package norterex;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

/**
 * The single-instance lock: an OS file lock on a file in the settings directory, held until the
 * process ends. A lock file left by a process that died is not locked and is taken over.
 */
public final class InstanceLock {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.instance");

    private final Path file;
    private FileChannel channel;
    private FileLock lock;

    public InstanceLock(@NotNull Path file) {
        this.file = file;
    }

    /**
     * Tries once to take the lock; with retry, tries for about one more second, for an instance
     * that is just exiting. Returns true when this process holds the lock.
     */
    public boolean tryLock(boolean exclusive, boolean retry) {
        if (lock(exclusive)) {
            return true;
        }
        for (int i = 0; retry && i < 10; i++) {
            DelayUtil.sleepSeconds(0.1d);
            if (lock(exclusive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the lock once more, after the running instance has been asked to exit.
     */
    public boolean acquire(boolean exclusive) {
        return tryLock(exclusive, true);
    }

    private synchronized boolean lock(boolean exclusive) {
        if (lock != null && lock.isValid()) {
            return true;
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            if (channel == null || !channel.isOpen()) {
                channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.READ);
            }
            lock = channel.tryLock(0L, Long.MAX_VALUE, !exclusive);
            return lock != null;
        } catch (OverlappingFileLockException e) {
            // another InstanceLock of this process holds the file
            return false;
        } catch (IOException e) {
            LOG.warn("could not lock " + file, e);
            return false;
        }
    }
}
