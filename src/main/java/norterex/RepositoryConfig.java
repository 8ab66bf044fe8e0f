package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the program keeps for one repository while it runs, apart from the repository's own
 * config files: the identity a window uses for it, none until one is chosen.
 */
public final class RepositoryConfig {
    @NotNull
    private final Values config = new Values();

    @NotNull
    public Values getConfig() {
        return config;
    }

    /**
     * The kept values; setting the identity to null clears it.
     */
    public static final class Values {
        @NotNull
        private final Holder<Identity> identity = new Holder<>();

        @NotNull
        public Holder<Identity> getIdentity() {
            return identity;
        }
    }
}
