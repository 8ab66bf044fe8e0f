/*
 * Writes a date as a relative age, such as "5 minutes ago", against the render context's current
 * time, in the auxiliary style; a null date writes nothing.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders when something happened as an age: "5 minutes ago".
 */
final class StampRenderer {
    private StampRenderer() {
    }

    static void render(@Nullable Date date, @NotNull MessageSink sink, @NotNull RenderContext ctx) {
        if (date == null) {
            return;
        }
        // Whole minutes elapsed; a future date is clamped to 0, so it reads just now.
        final long minutes = Math.max(0, (ctx.getNow() - date.getTime()) / 60000);
        final String age;
        if (minutes < 1) {
            age = "just now";
        } else if (minutes < 60) {
            age = minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        } else if (minutes < 60 * 24) {
            // Division truncates: 150 minutes gives 2 hours ago.
            age = minutes / 60 + (minutes / 60 == 1 ? " hour ago" : " hours ago");
        } else {
            age = minutes / (60 * 24) + (minutes / (60 * 24) == 1 ? " day ago" : " days ago");
        }
        sink.appendStyled(age, new TextStyle(Styles.AUXILIARY));
    }
}
