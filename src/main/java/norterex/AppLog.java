package norterex;

/**
 * The program's general log, for messages that belong to no narrower logger.
 */
public final class AppLog {

    public static final Logger2 LOG = LogFactory.getLogger("norterex");

    private AppLog() {
    }
}
