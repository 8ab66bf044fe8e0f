package norterex;

import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;

/**
 * Loads what the first status scan needs (file attribute views, JGit's ignore and attribute
 * parsers) once, so the first scan's timing is not spent on class loading.
 */
final class WarmUp {
    private static volatile boolean done;

    private WarmUp() {
    }

    static void warmUp() {
        if (done)
            return;
        done = true;
        Path.of(".").getFileSystem().supportedFileAttributeViews();
        PosixFileAttributeView.class.getName();
        new org.eclipse.jgit.ignore.FastIgnoreRule("*.o").isMatch("a.o", false);
        new org.eclipse.jgit.attributes.AttributesNode().getRules();
    }
}
