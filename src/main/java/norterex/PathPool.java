package norterex;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns raw (UTF-8) Git paths into RepoPaths, handing out one instance per distinct path so
 * large walks share them.
 */
final class PathPool {
    private final Map<String, RepoPath> paths = new HashMap<>();

    RepoPath intern(byte[] rawPath) {
        return intern(rawPath, rawPath.length);
    }

    RepoPath intern(byte[] rawPath, int length) {
        final String text = new String(rawPath, 0, length, StandardCharsets.UTF_8);
        return paths.computeIfAbsent(text, RepoPath::of);
    }

    RepoPath getPath(byte[] rawPath, int length) {
        return intern(rawPath, length);
    }

    RepoPath decode(byte[] rawPath, int length) {
        return intern(rawPath, length);
    }
}
