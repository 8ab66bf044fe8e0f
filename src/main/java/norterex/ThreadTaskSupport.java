package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a pull request thread's details: its label, its source branch and a link to its page.
 */
public final class ThreadTaskSupport {
    private ThreadTaskSupport() {
    }

    public static void perform(@NotNull CommentNode thread, @NotNull MessageSink sink) {
        final CommentHeader header = thread.getHeader();
        final String label = header.getLabel();
        sink.appendBold(label != null ? label : header.getRefName().getName());
        sink.newLines(1);
        sink.append(Messages.get("From") + " " + header.getSourceBranch());
        sink.newLines(1);
        sink.appendLink(header.getUrl(), header.getUrl());
    }
}
