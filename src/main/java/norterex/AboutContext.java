package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What the About page of a window tells about the program's setup: the project the copy is
 * registered for, and details such as the settings directory and the Git in use.
 */
public interface AboutContext {
    @NotNull
    Project getProject();

    /**
     * Label and value of each detail, in the order shown.
     */
    @NotNull
    Map<String, String> getDetails();

    /**
     * The registration of this copy.
     */
    interface Project {
        @NotNull
        LicenseInfo getInfo();
    }
}
