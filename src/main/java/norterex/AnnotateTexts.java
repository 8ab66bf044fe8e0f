/*
 * Holds fixed English labels for the annotate view's tabs, revision field and header, each
 * returned by a static method; the private constructor keeps the class from being instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the annotate view.
 */
public final class AnnotateTexts {
    private AnnotateTexts() {
    }

    @NotNull
    public static String getDocumentTabTitle() {
        return "Annotations";
    }

    @NotNull
    public static String getLineHistoryTabTitle() {
        return "Line History";
    }

    @NotNull
    public static String getRevisionLabel() {
        return "Revision:";
    }

    @NotNull
    public static String getHeaderText() {
        return "Each line with the commit that last changed it";
    }
}
