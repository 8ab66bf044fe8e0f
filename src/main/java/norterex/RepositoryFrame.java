package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A window whose content new repositories are added to.
 */
public interface RepositoryFrame extends AppFrame {
    @NotNull
    FrameContent getContent();
}
